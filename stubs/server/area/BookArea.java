package server.area;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Area;
import server.Beans;
import server.Call;
import server.Catalog;
import server.Catalog.Book;

import static server.Call.obj;

/** Books: details, chapters, related books, rank and category lists, search. */
public class BookArea implements Area {
    public static final int NO_SUCH_BOOK = 404;

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/Rank/bookInfo", call -> {
            Book book = requireBook(call);
            if (book != null) {
                call.ok(Beans.detail(call, book));
            }
        });
        routes.put("/Rank/bookChapter", call -> {
            Book book = requireBook(call);
            if (book != null) {
                call.ok(Beans.chapterList(call, book));
            }
        });
        routes.put("/Book/getBookFistChapter", call -> {
            Book book = requireBook(call);
            if (book != null) {
                call.ok(Beans.chapterContent(book, 0));
            }
        });
        routes.put("/Rank/bookRelation", this::relation);
        routes.put("/Rank/mgetBooksInfo", call -> {
            List<String> ids = new ArrayList<>();
            for (String id : String.valueOf(call.param("book_ids")).split(",")) {
                ids.add(id.trim());
            }
            call.ok(details(call, ids));
        });
        routes.put("/Rank/index", call -> call.ok(rows(call, call.intParam("start", 0), call.intParam("limit", 20))));
        routes.put("/List/getListBooks", call -> {
            // The app does not send its page size; the server's is 5.
            int limit = call.intParam("limit", 5);
            call.ok(rows(call, (Math.max(call.intParam("page", 1), 1) - 1) * limit, limit));
        });
        routes.put("/Rank/search", call -> {
            String keyword = String.valueOf(call.param("query")).toLowerCase(Locale.ROOT);
            List<Object> hits = new ArrayList<>();
            for (Book book : Catalog.BOOKS) {
                if (book.title.toLowerCase(Locale.ROOT).contains(keyword)
                        || book.author.toLowerCase(Locale.ROOT).contains(keyword)) {
                    hits.add(Beans.searchHit(call, book));
                }
            }
            call.ok(hits);
        });
        routes.put("/Rank/submitSearchKeyword", call -> {
            if (call.param("query") != null) {
                call.users().countKeyword(call.param("query"));
            }
            call.ok(null);
        });
        routes.put("/Rank/getRecHotWord", call -> {
            List<String> words = call.users().topKeywords();
            for (Book book : sorted(Catalog.BOOKS, "hotsearch")) {
                if (words.size() < 8 && !words.contains(book.title)) {
                    words.add(book.title);
                }
            }
            call.ok(obj("hot_words", words.subList(0, Math.min(8, words.size()))));
        });
        routes.put("/Book/getBookId", call -> {
            for (Book book : Catalog.BOOKS) {
                if (book.title.equals(call.param("b_id")) || book.id.equals(call.param("b_id"))) {
                    call.ok(obj("book_id", book.id));
                    return;
                }
            }
            call.fail(NO_SUCH_BOOK, "书籍不存在");
        });
    }

    /** The book named by book_id, or null after answering the error envelope. */
    public static Book requireBook(Call call) throws Exception {
        Book book = Catalog.book(call.param("book_id"));
        if (book == null) {
            call.fail(NO_SUCH_BOOK, "书籍不存在");
        }
        return book;
    }

    /**
     * Books sorted by the rank type (BookSortListType's net names) highest first; an unknown type
     * sorts by popularity.
     */
    public static List<Book> sorted(List<Book> books, String type) {
        Comparator<Book> order;
        switch (String.valueOf(type)) {
            case "hotsearch":
                order = Comparator.comparingInt(b -> b.searchCount);
                break;
            case "soaring":
                order = Comparator.comparingInt(b -> b.soaring);
                break;
            case "collection":
                order = Comparator.comparingInt(b -> b.collectCount);
                break;
            case "score":
                order = Comparator.comparingDouble(b -> b.score);
                break;
            case "retain":
                order = Comparator.comparingInt(b -> b.retention);
                break;
            default:
                order = Comparator.comparingInt(b -> b.popularity);
        }
        List<Book> result = new ArrayList<>(books);
        result.sort(order.reversed());
        return result;
    }

    /**
     * One page of a rank list: the books matching gender, major (category), minor (tag), is_over
     * (1 finished, 0 not) and count_type (1 under 500k words, 2 up to 1M, 3 more), sorted by type.
     */
    private static List<Object> rows(Call call, int start, int limit) {
        int gender = Catalog.gender(call.param("gender"));
        String major = call.param("major");
        String minor = call.param("minor");
        int isOver = call.intParam("is_over", -1);
        int countType = call.intParam("count_type", -1);
        List<Book> matching = new ArrayList<>();
        for (Book book : Catalog.BOOKS) {
            int bracket = book.words < 500000 ? 1 : book.words <= 1000000 ? 2 : 3;
            if ((gender == 0 || book.gender == gender)
                    && (major == null || major.equals(book.category))
                    && (minor == null || minor.equals(book.tag))
                    && (isOver < 0 || isOver == book.status)
                    && (countType < 0 || countType == bracket)) {
                matching.add(book);
            }
        }
        List<Object> page = new ArrayList<>();
        List<Book> books = sorted(matching, call.param("type"));
        for (int i = Math.max(start, 0); i < books.size() && page.size() < limit; i++) {
            page.add(Beans.listItem(call, books.get(i)));
        }
        return page;
    }

    /** The details of the books with these ids, skipping unknown ones. */
    static List<Object> details(Call call, List<String> ids) {
        List<Object> details = new ArrayList<>();
        for (String id : ids) {
            Book book = Catalog.book(id);
            if (book != null) {
                details.add(Beans.detail(call, book));
            }
        }
        return details;
    }

    /** The other books by popularity, those of the same category first. */
    static List<Book> related(Book book) {
        List<Book> related = new ArrayList<>();
        List<Book> rest = new ArrayList<>();
        for (Book other : sorted(Catalog.BOOKS, "popular")) {
            if (other != book) {
                (other.category.equals(book.category) ? related : rest).add(other);
            }
        }
        related.addAll(rest);
        return related;
    }

    /** Books of the same gender, those of the same category first, without the book itself. */
    private void relation(Call call) throws Exception {
        Book book = requireBook(call);
        if (book == null) {
            return;
        }
        List<Book> related = new ArrayList<>();
        for (Book other : related(book)) {
            if (other.gender == book.gender) {
                related.add(other);
            }
        }
        List<Object> result = new ArrayList<>();
        for (Book other : related.subList(0, Math.min(call.intParam("limit", 6), related.size()))) {
            result.add(Beans.detail(call, other));
        }
        call.ok(result);
    }
}

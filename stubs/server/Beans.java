package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Catalog.Book;

import static server.Call.list;
import static server.Call.obj;

/**
 * The JSON shapes of the app's beans, made from the data set. Keys follow the beans'
 * {@code @SerializedName} values.
 */
public final class Beans {
    /** The source id of the server's own chapter pages (BookChapterBean.bookSource). */
    public static final String SOURCE = "fishreader";

    private Beans() {
    }

    public static String coverUrl(Call call, Book book) {
        return call.url("cover/" + book.id + ".png");
    }

    /** A notice's target: the deep link of its book, else its page. */
    public static String noticeLink(Call call, Map<String, Object> notice) {
        Book book = Catalog.book((String) notice.get("action_book"));
        return book != null ? "fishreader://openbook?bookid=" + book.id + "&addshelf=0"
                : call.url((String) notice.get("action_page"));
    }

    /** A notice's icon: its book's cover, or none. */
    public static String noticeIcon(Call call, Map<String, Object> notice) {
        Book book = Catalog.book((String) notice.get("action_book"));
        return book != null ? coverUrl(call, book) : null;
    }

    public static String chapterUrl(Call call, Book book, int index) {
        return call.url("chapters/" + book.id + "/" + (index + 1));
    }

    /** model.bean.BookDetailBean */
    public static Map<String, Object> detail(Call call, Book book) {
        int last = book.chapters.size() - 1;
        return obj("book_id", book.id, "title", book.title, "cover", coverUrl(call, book),
                "author", book.author, "category", book.category, "status", book.status,
                "word_count", book.words, "intro", book.intro, "tags", list(book.category, book.tag),
                "distributor_ids", list(SOURCE), "last_chapter", book.chapters.get(last),
                "last_chapter_id", String.valueOf(last + 1));
    }

    /** model.bean.BookListItem, a row of a rank or category list. */
    public static Map<String, Object> listItem(Call call, Book book) {
        return obj("book_id", book.id, "title", book.title, "cover", coverUrl(call, book),
                "short_intro", book.intro, "title_tag", book.status == 1 ? "完结" : "连载",
                "primary_tag", book.category, "secondary_tag", book.tag, "detail_source", SOURCE,
                "search_count", book.searchCount, "popularity", book.popularity,
                "collect_count", book.collectCount, "score", book.score,
                "soaring_value", book.soaring, "retention", book.retention);
    }

    /** bookdetail.data.BookChapterInfo with its BookChapterBean list. */
    public static Map<String, Object> chapterList(Call call, Book book) {
        List<Object> chapters = new ArrayList<>();
        for (int i = 0; i < book.chapters.size(); i++) {
            chapters.add(obj("book_id", book.id, "title", book.chapters.get(i), "link", chapterUrl(call, book, i),
                    "chapter_id", String.valueOf(i + 1), "book_source", SOURCE));
        }
        return obj("_id", book.id, "from", SOURCE, "chapter_id", String.valueOf(book.chapters.size()),
                "chapters", chapters);
    }

    /** bookdetail.data.ChapterContent: title and plain body. */
    public static Map<String, Object> chapterContent(Book book, int index) {
        return obj("title", book.chapters.get(index), "body", String.join("\n", book.paragraphs(index)));
    }

    /** model.bean.FishReaderRankSearchBean */
    public static Map<String, Object> searchHit(Call call, Book book) {
        return obj("book_id", book.id, "title", book.title, "author", book.author, "cover", coverUrl(call, book));
    }

    /** The signed-in user (login.model.bean.LoginUserBean and its subclasses). */
    public static Map<String, Object> user(Users.User user, int loginType) {
        return obj("uid", user.uid, "nick_name", user.nickname, "avatar", "", "birthday", user.birthday,
                "sex", user.sex, "type", "0", "local_login_type", loginType);
    }
}

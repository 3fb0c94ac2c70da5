package server.area;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Area;
import server.Beans;
import server.Call;
import server.Catalog.Book;

import static server.Call.obj;

/**
 * The reader's chapter-end recommendations (reader.module.bean.RecommendResult): other books of
 * the catalogue, same category first. The type cycles with the chapter asked for: 1 one book,
 * 2 three books, 3 a chapter summary, 4 an activity picture with its page.
 */
public class ReaderArea implements Area {

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/Reader/recommend", call -> {
            Book book = BookArea.requireBook(call);
            if (book == null) {
                return;
            }
            int type = Math.floorMod(call.intParam("page", 0) - 1, 4) + 1;
            List<Book> others = BookArea.related(book);
            List<Object> items = new ArrayList<>();
            for (Book other : others.subList(0, type == 2 ? 3 : 1)) {
                items.add(obj("book_id", other.id, "title", other.title, "author", other.author,
                        "cover", Beans.coverUrl(call, other), "description", other.intro,
                        "summary", other.chapters.get(0), "major_type", other.category, "minor_type", other.tag,
                        "reader_count", other.popularity, "status", other.status,
                        "image_url", Beans.coverUrl(call, other),
                        "link_url", call.url("page/book?book_id=" + other.id)));
            }
            call.ok(obj("type", type, "title", "看过这本书的人还会看", "items", items));
        });
    }
}

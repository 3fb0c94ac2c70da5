package server.area;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Area;
import server.Beans;
import server.Call;
import server.Catalog;
import server.Catalog.Book;

import static server.Call.list;
import static server.Call.obj;

/** Ad rules per platform and the search-result ads (which promote the data set's books). */
public class AdArea implements Area {

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/Index/getAdsRuleConfig", call -> call.ok(Catalog.AD_RULES));
        routes.put("/Config/getSearchAds", call -> {
            List<Object> ads = new ArrayList<>();
            List<Book> books = BookArea.sorted(Catalog.BOOKS, "soaring");
            for (int i = 0; i < Math.min(call.intParam("limit", 1), books.size()); i++) {
                Book book = books.get(i);
                Book next = books.get((i + 1) % books.size());
                boolean multi = i % 2 == 1;
                ads.add(obj("ad_id", "search_" + book.id, "title", book.title, "content", book.intro,
                        "display_type", multi ? "multi" : "single",
                        "images", multi ? list(obj("url", Beans.coverUrl(call, book)), obj("url", Beans.coverUrl(call, next)))
                                : list(obj("url", Beans.coverUrl(call, book))),
                        "click_url", call.url("page/book?book_id=" + book.id),
                        "impression_url", call.url("ads/impression?ad_id=search_" + book.id)));
            }
            call.json(obj("code", 0, "ads", ads));
        });
        routes.put("/ads/impression", call -> call.ok(null));
    }
}

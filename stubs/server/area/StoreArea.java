package server.area;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Area;
import server.Beans;
import server.Call;
import server.Catalog;
import server.Catalog.Book;
import server.Users;

import static server.Call.list;
import static server.Call.obj;

/** Book store home page: category tabs, template cards, "more" lists, notices, pop-ups. */
public class StoreArea implements Area {
    private static final int CARDS_PER_PAGE = 2;
    private static final long NEW_USER_DAYS_MS = 7L * 24 * 3600 * 1000;

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/Book/home", this::home);
        routes.put("/Book/index", this::home);
        routes.put("/Book/getMenueConfig", call -> call.ok(list(
                obj("title", "精选", "from", "choice", "type", "activity"),
                obj("title", "男生", "from", "male", "type", "channel"),
                obj("title", "女生", "from", "female", "type", "channel"),
                obj("title", "完本", "from", "finished", "type", "template"))));
        routes.put("/Book/getBookSorts", call -> call.ok(obj("male", sorts(Catalog.MALE),
                "female", sorts(Catalog.FEMALE))));
        routes.put("/List/getBooks", call -> {
            for (Map<String, Object> card : Catalog.CARDS) {
                if (card.get("mid").equals(call.param("mid")) && card.containsKey("books")) {
                    call.ok(obj("title", card.get("title"), "brief", card.get("brief"),
                            "list", details(call, card, 0)));
                    return;
                }
            }
            call.fail(404, "列表不存在");
        });
        routes.put("/Index/getNoticeBarInfo", call -> {
            List<Object> notices = new ArrayList<>();
            for (Map<String, Object> notice : Catalog.NOTICES) {
                notices.add(obj("title", notice.get("title"), "brief", notice.get("brief"),
                        "action_url", Beans.noticeLink(call, notice), "image_url", Beans.noticeIcon(call, notice),
                        "pop_time", notice.get("pop_time"), "notice_type", notice.get("notice_type")));
            }
            call.ok(notices);
        });
        routes.put("/Config/getPopWindowInfo", call -> {
            // The new-user gift pops up during the first week after install.
            long installTime = call.param("installTime") == null ? 0 : Long.parseLong(call.param("installTime"));
            boolean newUser = System.currentTimeMillis() - installTime < NEW_USER_DAYS_MS;
            call.ok(newUser ? list(obj("id", "new_user_gift", "total_show_times", 1, "everyday_show_times", 1,
                    "after_seconds_pop", 3, "image_url", call.url("cover/gift.png"),
                    "act_url", call.url("page/welfare"), "is_login", 0)) : list());
        });
        Endpoint gender = call -> {
            Users.User user = call.users().reader(call, call.param("m2"));
            if (user != null && call.param("gender") != null) {
                user.sex = String.valueOf(Catalog.gender(call.param("gender")));
            }
            call.ok(null);
        };
        routes.put("/Gender/record", gender);
        routes.put("/Gender/reportUserInfo", gender);
        routes.put("/Gender/category", call -> call.ok(null));
        routes.put("/Gender/reportDeliveryPkgUserInfo", call -> call.ok(null));
    }

    /**
     * A page of template cards (page from 1). The shelf's promotion ("from" naming the shelf) is one
     * book card with the most popular book. A gender in "from" keeps only that gender's books,
     * "finished" only finished books; the first page of "choice" also carries the store's float
     * widget in its data.
     */
    private void home(Call call) throws Exception {
        String from = String.valueOf(call.param("from"));
        int gender = Catalog.gender(from);
        int page = Math.max(call.intParam("page", 1), 1);
        List<Object> templates = new ArrayList<>();
        Map<String, Object> data = obj();
        if (from.contains("shelf")) {
            Map<String, Object> top = Beans.detail(call, BookArea.sorted(Catalog.BOOKS, "popular").get(0));
            top.put("item_type", 7108);
            templates.add(obj("card_type", 8001, "title", "为你推荐", "items", list(top)));
        } else {
            for (Map<String, Object> card : Catalog.CARDS) {
                List<Map<String, Object>> items = new ArrayList<>();
                if (card.containsKey("books")) {
                    items = details(call, card, gender);
                    items.removeIf(item -> "finished".equals(from) && !item.get("status").equals(1));
                    if (items.isEmpty()) {
                        continue;
                    }
                } else if (card.containsKey("banners")) {
                    for (Object banner : (List<?>) card.get("banners")) {
                        Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) banner);
                        List<Object> thumbs = new ArrayList<>();
                        for (Object thumb : (List<?>) item.get("thumbs")) {
                            thumbs.add(call.url((String) thumb));
                        }
                        item.put("thumbs", thumbs);
                        items.add(item);
                    }
                }
                items.forEach(item -> item.put("item_type", card.get("item_type")));
                templates.add(obj("card_type", card.get("card_type"), "mid", card.containsKey("books") ? card.get("mid") : "",
                        "title", card.get("title"), "brief", card.get("brief"), "items", items));
            }
            int from0 = Math.min((page - 1) * CARDS_PER_PAGE, templates.size());
            templates = new ArrayList<>(templates.subList(from0, Math.min(from0 + CARDS_PER_PAGE, templates.size())));
            if ("choice".equals(from) && page == 1) {
                data.put("float_widget", obj("title", "排行榜", "bg_img_url", call.url("cover/rank.png"),
                        "action_url", "intent@#Intent;component=com.ll.paofureader/com.ll.fishreader.ui.activity.RankActivity;end",
                        "need_login", false));
            }
        }
        Map<String, Object> answer = obj("code", 0, "action_num", call.intParam("action_num", 0),
                "action_type", call.intParam("action_type", 0), "action_page", page,
                "templates", templates, "data", data);
        call.json(answer);
    }

    /** Every category of the store with the number of its books for one gender (model.bean.BookSortBean). */
    private static List<Object> sorts(int gender) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Book book : Catalog.BOOKS) {
            counts.merge(book.category, book.gender == gender ? 1 : 0, Integer::sum);
        }
        List<Object> sorts = new ArrayList<>();
        counts.forEach((name, count) -> sorts.add(obj("name", name, "book_count", count)));
        return sorts;
    }

    private static List<Map<String, Object>> details(Call call, Map<String, Object> card, int gender) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object id : (List<?>) card.get("books")) {
            Book book = Catalog.book((String) id);
            if (gender == 0 || book.gender == gender) {
                items.add(Beans.detail(call, book));
            }
        }
        return items;
    }
}

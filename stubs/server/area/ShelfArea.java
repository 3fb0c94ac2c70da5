package server.area;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.Area;
import server.Beans;
import server.Call;
import server.Catalog;
import server.Catalog.Book;
import server.Users.User;

import static server.Call.obj;

/**
 * Shelf, reading progress and recent books. The app uploads progress (Book/readBookRecord, each
 * book's record as model.bean.ReadRecordBean, read back as bookshelf.model.bean.BookShelfBean:
 * chapter, page_pos, start_line, time)
 * and recent books (Book/addRecentBook); the Shelf/* and Book/recentBooks endpoints give them back.
 */
public class ShelfArea implements Area {
    private static final int RECOMMENDED = 3;


    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/Book/readBookRecord", call -> {
            JsonObject data = Call.gson().fromJson(String.valueOf(call.param("data")), JsonObject.class);
            User user = reader(call, data);
            if (user != null) {
                synchronized (user) {
                    if (data.has("book_record") && data.get("book_record").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> record : data.getAsJsonObject("book_record").entrySet()) {
                            user.progress.put(record.getKey(), record.getValue());
                        }
                    }
                }
            }
            call.ok(null);
        });
        routes.put("/Book/addRecentBook", call -> {
            JsonObject data = Call.gson().fromJson(String.valueOf(call.param("data")), JsonObject.class);
            User user = reader(call, data);
            if (user != null && data.has("book_id")) {
                synchronized (user) {
                    for (JsonElement id : data.getAsJsonArray("book_id")) {
                        user.addRecent(id.getAsString());
                    }
                }
            }
            call.ok(null);
        });
        routes.put("/Book/recentBooks", call -> {
            User user = call.users().reader(call, call.param("m2"));
            call.ok(user == null ? new ArrayList<>() : BookArea.details(call, user.recent));
        });
        routes.put("/Shelf/coinInfo", call -> call.ok(coinInfo(call, call.users().current(call))));
        routes.put("/Shelf/recommend", call -> {
            List<Object> books = new ArrayList<>();
            for (Book book : BookArea.sorted(Catalog.BOOKS, "popular").subList(0, RECOMMENDED)) {
                books.add(Beans.detail(call, book));
            }
            call.ok(books);
        });
        routes.put("/Shelf/bookIds", call -> {
            User user = call.users().require(call);
            if (user != null) {
                synchronized (user) {
                    call.ok(obj("book_ids", new ArrayList<>(user.shelf)));
                }
            }
        });
        routes.put("/Shelf/add", call -> {
            User user = call.users().require(call);
            if (user != null && BookArea.requireBook(call) != null) {
                synchronized (user) {
                    user.shelf.add(call.param("book_id"));
                }
                call.ok(null);
            }
        });
        routes.put("/Shelf/remove", call -> {
            User user = call.users().require(call);
            if (user != null) {
                synchronized (user) {
                    user.shelf.removeAll(ids(call.param("book_ids")));
                }
                call.ok(null);
            }
        });
        routes.put("/Shelf/progress", call -> {
            User user = call.users().require(call);
            if (user != null) {
                Map<String, Object> records = obj();
                List<String> wanted = ids(call.param("book_ids"));
                synchronized (user) {
                    for (Map.Entry<String, Object> record : user.progress.entrySet()) {
                        if (wanted.contains(record.getKey())) {
                            records.put(record.getKey(), record.getValue());
                        }
                    }
                }
                call.ok(records);
            }
        });
    }

    /**
     * Shelf.BookShelfCoinInfo: the coins and read time of a signed-in user (the red point counts
     * the welfare tasks not done), else an invitation to sign in; the announcements are the notices.
     */
    private static Map<String, Object> coinInfo(Call call, User user) {
        List<Object> announcements = new ArrayList<>();
        for (Map<String, Object> notice : Catalog.NOTICES) {
            boolean welfare = notice.containsKey("action_page");
            announcements.add(obj("icon_url", call.url("cover/notice.png"),
                    "title", notice.get("title") + "：" + notice.get("brief"),
                    "url", welfare ? call.url((String) notice.get("action_page")) : call.url("page/book?book_id=" + notice.get("action_book")),
                    "login_required", welfare));
        }
        if (user == null) {
            return obj("read_time_tips", "登录领<font color='#E8553E'>金币</font>", "red_point_count", 0,
                    "announcements", announcements);
        }
        synchronized (user) {
            int undone = WelfareArea.tasks(user, true).size();
            return obj("read_time_tips", "金币<font color='#E8553E'>" + user.coins + "</font>",
                    "red_point_count", undone, "dialog_title", "我的金币",
                    "dialog_content", "当前金币" + user.coins + "，阅读、签到、看视频都能赚金币",
                    "announcements", announcements);
        }
    }

    private static List<String> ids(String joined) {
        return joined == null ? new ArrayList<>() : Arrays.asList(joined.split(","));
    }

    /** The signed-in user, else the reader of the body's device id m2. */
    private static User reader(Call call, JsonObject data) {
        return call.users().reader(call, data.has("m2") ? data.get("m2").getAsString() : null);
    }
}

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
 * Shelf, reading progress and recent books. The app uploads progress (Book/readBookRecord) and
 * recent books (Book/addRecentBook); the Shelf/* and Book/recentBooks endpoints give them back.
 */
public class ShelfArea implements Area {

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/Book/readBookRecord", call -> {
            JsonObject data = Call.gson().fromJson(String.valueOf(call.param("data")), JsonObject.class);
            User user = reader(call, data);
            if (user != null) {
                synchronized (user) {
                    if (data.has("read_time")) {
                        user.readTimes.add(data.get("read_time"));
                    }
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
            call.ok(user == null ? new ArrayList<>() : details(call, user.recent));
        });
        routes.put("/Shelf/books", call -> {
            User user = call.users().require(call);
            if (user != null) {
                call.ok(new ArrayList<>(user.shelf));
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
                    user.shelf.remove(call.param("book_id"));
                }
                call.ok(null);
            }
        });
        routes.put("/Shelf/progress", call -> {
            User user = call.users().require(call);
            if (user != null) {
                List<Object> records = new ArrayList<>();
                List<String> wanted = call.param("book_ids") == null ? null
                        : Arrays.asList(call.param("book_ids").split(","));
                synchronized (user) {
                    for (Map.Entry<String, Object> record : user.progress.entrySet()) {
                        if (wanted == null || wanted.contains(record.getKey())) {
                            records.add(obj("book_id", record.getKey(), "record", record.getValue()));
                        }
                    }
                }
                call.ok(records);
            }
        });
    }

    /** The signed-in user, else the reader of the body's device id m2. */
    private static User reader(Call call, JsonObject data) {
        return call.users().reader(call, data.has("m2") ? data.get("m2").getAsString() : null);
    }

    private static List<Object> details(Call call, List<String> ids) {
        List<Object> details = new ArrayList<>();
        for (String id : ids) {
            Book book = Catalog.book(id);
            if (book != null) {
                details.add(Beans.detail(call, book));
            }
        }
        return details;
    }
}

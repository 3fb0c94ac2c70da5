package server.area;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Area;
import server.Beans;
import server.Call;
import server.Catalog;

import static server.Call.list;
import static server.Call.obj;

/** App configuration, activation and crash reports, push messages, channel (cp) info. */
public class SystemArea implements Area {

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/Config/getAppConfig", call -> call.ok(obj("flow_config", obj("enabled", true,
                "time_ranges", list(obj("start_time", "08:00:00", "end_time", "22:00:00")),
                "url", call.url("page/discover")))));
        routes.put("/Config/getScreenConfig", call ->
                call.ok(Beans.detail(call, BookArea.sorted(Catalog.BOOKS, "popular").get(0))));
        routes.put("/Config/getBehaviorInfo", call -> call.ok(obj()));
        routes.put("/Index/active", call -> call.ok(null));
        routes.put("/index/getErrorLog", call -> {
            System.out.println("[stand-in server] crash report: " + call.param("data"));
            call.ok(null);
        });
        routes.put("/Index/pushInfo", call -> {
            List<Object> pushes = new ArrayList<>();
            for (Map<String, Object> notice : Catalog.NOTICES) {
                pushes.add(obj("id", notice.get("id"), "title", notice.get("title"), "content", notice.get("brief"),
                        "link", Beans.noticeLink(call, notice), "icon", Beans.noticeIcon(call, notice),
                        "type", notice.get("notice_type")));
            }
            call.ok(pushes);
        });
        routes.put("/Stat/getCpId", call -> call.ok(call.param("cpid") == null ? null
                : obj("cp_id", call.param("cpid"), "channel", "default")));
        routes.put("/Index/listenSdk", call -> call.ok(list(obj("name", "tts", "enabled", 1))));
    }
}

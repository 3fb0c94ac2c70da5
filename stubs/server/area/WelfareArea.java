package server.area;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Area;
import server.Call;
import server.Catalog;
import server.Users.User;

import static server.Call.list;
import static server.Call.obj;

/** Welfare tasks and coins, video rewards, ad-free time and reader rewards (tips). */
public class WelfareArea implements Area {
    public static final int ALREADY_DONE = 2001;
    private static final long VIDEO_AD_FREE_MS = 30 * 60 * 1000L;

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/WelfareTask/personalWelfare", call -> {
            User user = call.users().reader(call, call.param("m2"));
            call.ok(obj("coin", user == null ? 0 : user.coins, "tasks", tasks(user, false)));
        });
        routes.put("/WelfareTask/unfinishedWelfare", call ->
                call.ok(obj("tasks", tasks(call.users().reader(call, call.param("m2")), true))));
        routes.put("/WelfareTask/activity", call -> {
            List<Object> activities = new ArrayList<>();
            for (Map<String, Object> task : Catalog.TASKS) {
                activities.add(obj("id", task.get("id"), "title", task.get("title"),
                        "image_url", call.url("cover/" + task.get("id") + ".png"), "action_url", call.url("page/welfare")));
            }
            call.ok(activities);
        });
        routes.put("/WelfareTask/newUserTask", call -> {
            User user = call.users().current(call);
            call.ok(obj("title", "新人礼包", "coin", coin("new_user"), "status", user != null && user.tasksDone.containsKey("new_user") ? 1 : 0));
        });
        routes.put("/WelfareTask/openPermission", call -> {
            User user = call.users().require(call);
            if (user != null && once(call, user, "new_user")) {
                call.json(obj("code", 0, "msg", "领取成功，获得" + coin("new_user") + "金币"));
            }
        });
        routes.put("/WelfareTask/doNewUserReadTask", call -> {
            User user = call.users().require(call);
            if (user != null && BookArea.requireBook(call) != null && once(call, user, "read_30")) {
                call.json(obj("code", 0, "msg", "阅读任务完成，获得" + coin("read_30") + "金币"));
            }
        });
        routes.put("/WelfareTask/videoTask", call -> {
            User user = call.users().require(call);
            if (user != null) {
                user.coins += coin("video");
                call.json(obj("code", 0, "coin", coin("video")));
            }
        });
        routes.put("/Task/addVedioCoin", call -> {
            User user = call.users().require(call);
            if (user != null) {
                user.coins += coin("video");
                call.json(obj("code", 0, "coin", coin("video"), "total_coin", user.coins));
            }
        });
        routes.put("/Task/addVedioFreeAdvDuration", call -> {
            User user = call.users().require(call);
            if (user != null) {
                user.adFreeUntil = Math.max(user.adFreeUntil, System.currentTimeMillis()) + VIDEO_AD_FREE_MS;
                call.json(obj("code", 0, "duration", VIDEO_AD_FREE_MS / 60000));
            }
        });
        routes.put("/Book/remainingTime", call -> call.ok(obj("remaining_time", adFreeLeft(call))));
        routes.put("/Voucher/getUserFreeTime", call -> call.ok(obj("free_time", adFreeLeft(call))));
        routes.put("/Task/collect", call -> call.ok(null));
        // Nothing is ever paid here, so there are no rewards to list.
        routes.put("/Reward/guide", call -> {
            if (BookArea.requireBook(call) != null) {
                call.ok(obj("text", "成为第一个打赏的书友", "rank_enabled", false));
            }
        });
        routes.put("/Reward/topList", call -> call.ok(list()));
        routes.put("/Reward/ownList", call -> call.ok(list()));
        routes.put("/Reward/amountList", call -> call.ok(obj("amounts", list(1, 5, 10, 50, 100))));
    }

    /** Marks a one-off task done and pays its coins, or answers that it was done already. */
    private static boolean once(Call call, User user, String taskId) throws Exception {
        synchronized (user) {
            if (user.tasksDone.containsKey(taskId)) {
                call.fail(ALREADY_DONE, "已经领取过了");
                return false;
            }
            user.tasksDone.put(taskId, 1);
            user.coins += coin(taskId);
            return true;
        }
    }

    private static int coin(String taskId) {
        for (Map<String, Object> task : Catalog.TASKS) {
            if (task.get("id").equals(taskId)) {
                return (Integer) task.get("coin");
            }
        }
        return 0;
    }

    static List<Object> tasks(User user, boolean unfinishedOnly) {
        List<Object> tasks = new ArrayList<>();
        for (Map<String, Object> task : Catalog.TASKS) {
            boolean done = user != null && user.tasksDone.containsKey(task.get("id"));
            if (!unfinishedOnly || !done) {
                tasks.add(obj("id", task.get("id"), "title", task.get("title"), "coin", task.get("coin"),
                        "status", done ? 1 : 0));
            }
        }
        return tasks;
    }

    private static long adFreeLeft(Call call) {
        User user = call.users().current(call);
        return user == null ? 0 : Math.max(0, user.adFreeUntil - System.currentTimeMillis());
    }
}

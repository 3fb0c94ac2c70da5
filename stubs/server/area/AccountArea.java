package server.area;

import java.util.Map;

import server.Area;
import server.Beans;
import server.Call;
import server.Users;
import server.Users.User;

import static server.Call.obj;

/** Sign-in by SMS code, WeChat or QQ, account bindings and the profile. */
public class AccountArea implements Area {
    public static final int BAD_MOBILE = 1001;
    public static final int BAD_CODE = 1002;
    public static final int MISSING = 1003;

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/account/sendsms", call -> {
            String mobile = call.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                call.fail(BAD_MOBILE, "手机号格式错误");
                return;
            }
            call.users().sendCode(mobile);
            call.ok(obj());
        });
        routes.put("/account/login", call -> {
            if (checkCode(call)) {
                User user = call.users().byKey("mobile:" + call.param("account"));
                user.mobile = call.param("account");
                call.users().signIn(call, user);
                call.ok(Beans.user(user, 0));
            }
        });
        routes.put("/account/wechatLogin", call -> {
            if (need(call, "wechat_code")) {
                User user = call.users().byKey("wechat:" + call.param("wechat_code"));
                user.wechatName = "微信用户" + user.uid;
                call.users().signIn(call, user);
                Map<String, Object> data = Beans.user(user, 1);
                data.put("openid", "wx" + user.uid);
                call.ok(data);
            }
        });
        routes.put("/account/qqLogin", call -> {
            if (need(call, "openid") && need(call, "access_token")) {
                User user = call.users().byKey("qq:" + call.param("openid"));
                user.qqName = "QQ用户" + user.uid;
                call.users().signIn(call, user);
                Map<String, Object> data = Beans.user(user, 2);
                data.put("openid", call.param("openid"));
                call.ok(data);
            }
        });
        routes.put("/account/updateMobile", call -> {
            User user = call.users().require(call);
            if (user != null && checkCode(call)) {
                user.mobile = call.param("account");
                call.users().bind("mobile:" + user.mobile, user);
                call.ok(obj());
            }
        });
        routes.put("/account/addWechat", call -> {
            User user = call.users().require(call);
            if (user != null && need(call, "wechat_code")) {
                user.wechatName = "微信用户" + user.uid;
                call.users().bind("wechat:" + call.param("wechat_code"), user);
                call.ok(obj());
            }
        });
        routes.put("/account/addQQ", call -> {
            User user = call.users().require(call);
            if (user != null && need(call, "openid")) {
                user.qqName = "QQ用户" + user.uid;
                call.users().bind("qq:" + call.param("openid"), user);
                call.ok(obj());
            }
        });
        routes.put("/account/personalInfo", call -> {
            User user = call.users().require(call);
            if (user != null) {
                Map<String, Object> data = Beans.user(user, 0);
                data.put("mobile", user.mobile);
                data.put("occupation", user.occupation);
                data.put("wechat", obj("state", user.wechatName == null ? 0 : 1, "wechat_name", user.wechatName));
                data.put("qq", obj("state", user.qqName == null ? 0 : 1, "qq_name", user.qqName));
                call.ok(data);
            }
        });
        routes.put("/account/updateUserInfo", call -> {
            User user = call.users().require(call);
            if (user != null) {
                user.sex = call.param("sex") != null ? call.param("sex") : user.sex;
                user.birthday = call.param("birthday") != null ? call.param("birthday") : user.birthday;
                user.occupation = call.param("occupation") != null ? call.param("occupation") : user.occupation;
                call.ok(obj());
            }
        });
        routes.put("/account/occupationMap", call -> call.ok(obj("1", "学生", "2", "上班族", "3", "自由职业", "4", "其他")));
        routes.put("/Book/userInfo", call -> {
            User user = call.users().require(call);
            if (user != null) {
                // Nothing is ever paid here, so no one is VIP.
                call.ok(obj("status", 1, "vip_status", 0));
            }
        });
    }

    /** Whether account/code match the code last sent to that number; answers the error if not. */
    private static boolean checkCode(Call call) throws Exception {
        if (!call.users().checkCode(String.valueOf(call.param("account")), call.param("code"))) {
            call.fail(BAD_CODE, "验证码错误");
            return false;
        }
        return true;
    }

    private static boolean need(Call call, String name) throws Exception {
        if (call.param(name) == null) {
            call.fail(MISSING, "缺少参数 " + name);
            return false;
        }
        return true;
    }
}

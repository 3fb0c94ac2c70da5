package server;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in server remembers: the SMS codes it sent, the users and their sessions (cookie
 * "fr_session"), and each reader's shelf, reading progress, recent books, read time and coins.
 * A reader who is not signed in is kept under the device id m2.
 */
public final class Users {
    public static final String SESSION_COOKIE = "fr_session";
    public static final int NOT_SIGNED_IN = 401;

    public static final class User {
        public final String uid;
        public String nickname, mobile, sex = "0", birthday = "", occupation, wechatName, qqName;
        public int coins;
        public long adFreeUntil;
        public final LinkedHashSet<String> shelf = new LinkedHashSet<>();
        public final Map<String, Object> progress = new LinkedHashMap<>();
        public final List<String> recent = new ArrayList<>();
        public final Map<String, Integer> tasksDone = new HashMap<>();

        User(String uid) {
            this.uid = uid;
            this.nickname = "书友" + uid;
        }

        /** Puts a book first in the recent list, keeping each book once and the twenty latest. */
        public void addRecent(String bookId) {
            recent.remove(bookId);
            recent.add(0, bookId);
            if (recent.size() > 20) {
                recent.remove(20);
            }
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Integer> keywords = new HashMap<>();
    private int lastUid = 10000;

    /** Issues a 4-digit code for the number; the SMS gateway is this log line. */
    public synchronized String sendCode(String mobile) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(mobile, code);
        System.out.println("[stand-in server] SMS to " + mobile + ": " + code);
        return code;
    }

    /** The code last sent to the number (what the phone would show), or null. */
    public synchronized String lastCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Checks and uses up the code sent to the number. */
    public synchronized boolean checkCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    /** The user known by a key (a mobile number, a WeChat or QQ id), made on first use. */
    public synchronized User byKey(String key) {
        User user = users.get(key);
        if (user == null) {
            user = new User(String.valueOf(++lastUid));
            users.put(key, user);
            users.put(user.uid, user);
        }
        return user;
    }

    /** Binds a further key (e.g. a WeChat id) to a user. */
    public synchronized void bind(String key, User user) {
        users.put(key, user);
    }

    /** Starts a session for the user: the cookie goes out with this answer. */
    public synchronized void signIn(Call call, User user) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, user.uid);
        call.setCookie(SESSION_COOKIE, token);
    }

    /** The signed-in user of this request, or null. */
    public synchronized User current(Call call) {
        String uid = sessions.get(call.cookie(SESSION_COOKIE));
        return uid == null ? null : users.get(uid);
    }

    /** The signed-in user, or null after answering the "not signed in" envelope. */
    public User require(Call call) throws IOException {
        User user = current(call);
        if (user == null) {
            call.fail(NOT_SIGNED_IN, "请先登录");
        }
        return user;
    }

    /** The signed-in user, else the reader kept under the device id m2 (null when there is none). */
    public synchronized User reader(Call call, String m2) {
        User user = current(call);
        return user != null || m2 == null ? user : byKey("m2:" + m2);
    }

    /** Counts a submitted search keyword. */
    public synchronized void countKeyword(String keyword) {
        keywords.merge(keyword, 1, Integer::sum);
    }

    /** Submitted keywords, most searched first. */
    public synchronized List<String> topKeywords() {
        List<String> top = new ArrayList<>(keywords.keySet());
        top.sort((a, b) -> keywords.get(b) - keywords.get(a));
        return top;
    }
}

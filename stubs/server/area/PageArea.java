package server.area;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import server.Area;
import server.Call;
import server.Catalog;
import server.Catalog.Book;

/**
 * The web pages the app opens (UrlConfig: find, welfare, discover, feedback, drop-book, plus a book
 * page) as plain HTML, and the placeholder images: cover/{bookId}.png, a solid colour per book.
 */
public class PageArea implements Area {
    private static final int COVER_WIDTH = 120;
    private static final int COVER_HEIGHT = 160;

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/page/*", call -> {
            switch (call.lastSegment()) {
                case "find":
                    call.html("发现好书", bookLinks(BookArea.sorted(Catalog.BOOKS, "popular")));
                    break;
                case "discover":
                    call.html("飙升榜", bookLinks(BookArea.sorted(Catalog.BOOKS, "soaring")));
                    break;
                case "welfare":
                    StringBuilder tasks = new StringBuilder("<ul>");
                    for (Map<String, Object> task : Catalog.TASKS) {
                        tasks.append("<li>").append(task.get("title")).append("：").append(task.get("coin")).append("金币</li>");
                    }
                    call.html("福利中心", tasks.append("</ul>").toString());
                    break;
                case "feedback":
                case "dropbook":
                    boolean sent = call.param("content") != null;
                    call.html(call.lastSegment().equals("feedback") ? "问题反馈" : "弃书原因", sent ? "<p>感谢反馈</p>"
                            : "<form method=\"post\"><textarea name=\"content\"></textarea><button>提交</button></form>");
                    break;
                case "bridge":
                    call.html("接口测试", bridgePage(call.param("call"), call.param("arg")));
                    break;
                case "book":
                    Book book = Catalog.book(call.param("book_id"));
                    call.html(book == null ? "书籍不存在" : book.title,
                            book == null ? "" : "<p>" + book.author + "</p><p>" + book.intro + "</p>");
                    break;
                default:
                    call.send(404, "text/plain", new byte[0]);
            }
        });
        routes.put("/cover/*", call -> {
            Book book = Catalog.book(call.lastSegment().replace(".png", ""));
            BufferedImage image = new BufferedImage(COVER_WIDTH, COVER_HEIGHT, BufferedImage.TYPE_INT_RGB);
            int color = book != null ? book.color() : call.lastSegment().hashCode() & 0xFFFFFF;
            for (int y = 0; y < COVER_HEIGHT; y++) {
                for (int x = 0; x < COVER_WIDTH; x++) {
                    image.setRGB(x, y, color);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            call.send(200, "image/png", png.toByteArray());
        });
    }

    /**
     * A page for the app's JS bridge (window.JavascriptInterface): its button makes the one call
     * named by the query, and the page shows what comes back as its title.
     */
    private static String bridgePage(String name, String arg) {
        return "<button onclick=\"run()\">run</button><script>\n"
                + "var app = window.JavascriptInterface, call = " + Call.gson().toJson(name) + ", arg = " + Call.gson().toJson(arg) + ";\n"
                + "function show(v) { document.title = String(v); }\n"
                + "function ok(v) { show('ok:' + (v === undefined ? '' : v)); }\n"
                + "function fail(v) { show('fail:' + (v === undefined ? '' : v)); }\n"
                + "var calls = {\n"
                + " hasLogin: function () { show(app.hasLogin()); },\n"
                + " getCurrentUserInfo: function () { show(app.getCurrentUserInfo()); },\n"
                + " tryLogin: function () { app.tryLogin({}, ok, fail, function () { show('cancel'); }); },\n"
                + " routerJumpTo: function () { app.routerJumpTo(arg); },\n"
                + " openWebPage: function () { app.openWebPage(arg); },\n"
                + " sharePref: function () { app.putSharePrefString('page_key', arg); show(app.getSharePrefString('page_key')); },\n"
                + " tryRead: function () { app.tryRead({bookId: arg, chapter: 2}, ok, fail); },\n"
                + " addBookToShelf: function () { app.addBookToShelf({bookId: arg, opCpid: 'op1', cpCpid: 'cp1'}, ok, fail); },\n"
                + " share: function () { app.share({title: arg, summary: arg, shareUrl: 'page/book?book_id=' + arg}, ok, fail); },\n"
                + " copyToClipboard: function () { app.copyToClipboard(arg); },\n"
                + " beginSocialAuth: function () { app.beginSocialAuth({target: Number(arg)}, ok, fail); },\n"
                + " pay: function () { app.pay({source: 1, vip_type: 'month', amount: Number(arg), jump_type: ''}, ok, fail); },\n"
                + " registRewardPlayedCallback: function () { app.registRewardPlayedCallback(ok); },\n"
                + " notification: function () { show(app.areNotificationEnable()); app.requestNotificationPermission(); },\n"
                + " rewardOpenPermission: function () { app.rewardOpenPermission(ok, fail); },\n"
                + " getClientInfo: function () { app.getClientInfo(ok, fail); },\n"
                + " onEvent: function () { app.onEvent({event_id: arg, from: 'page'}); },\n"
                + " getSignatureInfo: function () { show(app.getSignatureInfo(arg)); },\n"
                + " coupon: function () { app.sendCouponExChangeMsg(); show('sent'); },\n"
                + " interceptBack: function () { app.setInterceptBackPress(true); show('intercepted'); },\n"
                + " goBack: function () { app.goBack(); },\n"
                + " close: function () { app.close(); }\n"
                + "};\n"
                + "function run() { calls[call](); }\n"
                + "</script>";
    }

    private static String bookLinks(Iterable<Book> books) {
        StringBuilder links = new StringBuilder("<ol>");
        for (Book book : books) {
            links.append("<li><a href=\"book?book_id=").append(book.id).append("\">").append(book.title)
                    .append("</a> ").append(book.author).append("</li>");
        }
        return links.append("</ol>").toString();
    }
}

package server.area;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.Area;
import server.Call;
import server.Catalog;
import server.Catalog.Book;

import static server.Call.list;
import static server.Call.obj;

/**
 * The chapter pages (chapters/{bookId}/{n}, n from 1) and the cloud parser rules (parser/rules)
 * that read them: a rule for this server's own host.
 */
public class ParserArea implements Area {
    private static final String AD_LINE = "<p class=\"ad\">本站提示：请收藏本站。</p>";

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/parser/rules", call -> {
            String host = call.host().replaceFirst(":\\d+$", "");
            call.ok(list(obj("meta_data", obj("ver", 1), "web_parser", list(obj("host", host, "charset", "utf-8",
                    "title", obj("selector", "h1.chapter-title",
                            "replace_all", list(obj("target", "^\\s+|\\s+$", "replace", ""))),
                    "body", obj("selector", "div.chapter-content",
                            "replace_all", list(obj("target", "<p class=\"ad\">.*?</p>", "replace", ""))))))));
        });
        routes.put("/chapters/*", call -> {
            String[] parts = call.path().split("/");
            Book book = parts.length == 4 ? Catalog.book(parts[2]) : null;
            int index = book == null ? -1 : Integer.parseInt(parts[3].replaceAll("\\D", "0")) - 1;
            if (index < 0 || index >= book.chapters.size()) {
                call.send(404, "text/html; charset=utf-8", "<html><body>没有这一章</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(book.title).append("</title></head><body><h1 class=\"chapter-title\"> ")
                    .append(book.chapters.get(index)).append(" </h1><div class=\"chapter-content\">");
            for (String paragraph : book.paragraphs(index)) {
                html.append("<p>").append(paragraph).append("</p>");
            }
            html.append(AD_LINE).append("</div></body></html>");
            call.send(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });
    }
}

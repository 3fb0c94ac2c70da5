package com.ll.fishreader.library.bookparser;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.model.ChapterInfo;
import com.ll.fishreader.library.bookparser.parser.CompositeParser;
import com.ll.fishreader.library.bookparser.parser.web.config.ParserConfig;
import com.ll.fishreader.library.bookparser.parser.web.config.ParserConfigRepository;
import com.ll.fishreader.library.bookparser.util.ChapterJsonConverter;
import com.ll.fishreader.library.bookparser.util.ServerResponseParser;
import com.ll.fishreader.utils.UrlConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BookParserTest {
    private static final String RULES = "{\"code\":0,\"data\":[{\"meta_data\":{\"ver\":3},\"web_parser\":[{"
            + "\"host\":\"rules.example\",\"charset\":\"GBK\","
            + "\"title\":{\"selector\":\"h1.t\",\"replace_all\":[{\"target\":\"第\\\\d+章 \",\"replace\":\"\"}]},"
            + "\"body\":{\"selector\":\"#c\",\"replace_all\":[{\"target\":\"AD\"}]}}]}]}";
    private static HttpServer server;
    private static int ruleRequests;

    @BeforeClass
    public static void startRuleServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/parser/rules", exchange -> {
            ruleRequests++;
            byte[] body = RULES.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopRuleServer() {
        server.stop(0);
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    private static Response response(String url, int code, String body, String charset) throws Exception {
        return new Response.Builder()
                .request(new Request.Builder().url(url).build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("text/html"), body.getBytes(charset)))
                .build();
    }

    private static ChapterContent parse(String url, String body, String charset) throws Throwable {
        return new CompositeParser(RuntimeEnvironment.getApplication()).parse(response(url, 200, body, charset));
    }

    @Test
    public void eachSiteParserReadsAPageOfItsHost() throws Throwable {
        String[][] pages = {
                {"http://api.YYzhuishu.com/c/1", "{\"chapter\":{\"title\":\"T1\",\"body\":\"B1\"}}", "UTF-8", "T1", "B1"},
                {"http://chapter.zhuishushenqi.com/c/2", "{\"chapter\":{\"title\":\"T2\",\"body\":\"B2\"}}", "UTF-8", "T2", "B2"},
                {"http://www.snwx.com/1.html", "<div class=bookname><h1>T3</h1></div><div id=BookText>B3</div>", "GBK", "T3", "B3"},
                {"http://www.16book1.com/1.html", "<div id=main><h1>T4</h1></div><div id=txtright>X</div><div id=content>B4</div>", "GBK", "T4", "B4"},
                {"http://www.xiangcun222.com/1.html", "<dt>T5</dt><div id=booktext>B5<a>link</a> http://x.cn/a</div>", "GBK", "T5", "B5"},
                {"http://www.67shu.com/1.html", "<div class=class><h1>T6</h1></div><div id=content>67书吧B6</div>", "GBK", "T6", "鱼悦追书B6"},
                {"http://book.3g.cn/1", "{\"book_chap_name\":\"T7\",\"book_content\":\"B7§L2\"}", "UTF-8", "T7", "B7\nL2"},
                {"http://www.konlan.com/1.html", "<div class=bdb><h1>T8</h1></div><div id=contents>B8</div>", "GBK", "T8", "B8"},
                {"http://www.7dsw.com/1.html", "<div class=bookname><h1>T9</h1></div><div id=BookText>B9</div>", "GBK", "T9", "B9"},
        };
        for (String[] page : pages) {
            ChapterContent content = parse(page[0], page[1], page[2]);
            assertNotNull(page[0], content);
            assertEquals(page[0], page[3], content.getTitle());
            assertEquals(page[0], page[4], content.getContent().trim());
        }
    }

    @Test
    public void aPageNoParserTakesOrAFailedResponseGivesNull() throws Throwable {
        assertNull(parse("http://unknown.example/1.html", "<h1>T</h1>", "UTF-8"));
        // a version notice from the API is no chapter
        assertNull(parse("http://chapter.zhuishushenqi.com/c/2",
                "{\"chapter\":{\"title\":\"您当前使用的版本过低\",\"body\":\"B\"}}", "UTF-8"));
        Response failed = response("http://www.snwx.com/1.html", 404,
                "<div class=bookname><h1>T</h1></div><div id=BookText>B</div>", "GBK");
        assertNull(new CompositeParser(RuntimeEnvironment.getApplication()).parse(failed));
    }

    @Test
    public void cloudRulesParseAPageOfTheirHostAndAreLoadedOnce() throws Throwable {
        ChapterContent content = parse("http://www.rules.example/b/1.html",
                "<h1 class=t>第12章 开端</h1><div id=c>正文AD内容</div>", "GBK");
        assertNotNull(content);
        assertEquals("开端", content.getTitle());
        assertEquals("正文内容", content.getContent().trim());

        ParserConfig config = ParserConfigRepository.getInstance().getConfig();
        assertEquals(3, config.getMeta().getVersion());
        int requests = ruleRequests;
        ParserConfigRepository.getInstance().getConfig();
        assertEquals("a fresh config is not fetched again", requests, ruleRequests);
    }

    @Test
    public void serverEnvelopeGivesDataOnlyForCodeZero() throws Exception {
        JSONObject data = ServerResponseParser.parseDataObject(
                response("http://s.example/a", 200, "{\"code\":0,\"data\":{\"k\":1}}", "UTF-8"));
        assertEquals(1, data.getInt("k"));
        JSONArray array = ServerResponseParser.parseDataArray(
                response("http://s.example/a", 200, "{\"error_code\":0,\"data\":[1,2]}", "UTF-8"));
        assertEquals(2, array.length());
        assertNull(ServerResponseParser.parseDataObject(
                response("http://s.example/a", 200, "{\"code\":5,\"data\":{\"k\":1}}", "UTF-8")));
        assertNull(ServerResponseParser.parseDataObject(
                response("http://s.example/a", 500, "{\"code\":0,\"data\":{\"k\":1}}", "UTF-8")));
    }

    @Test
    public void chaptersConvertToAndFromJson() throws Exception {
        ChapterInfo info = new ChapterInfo();
        info.setChapterId("7");
        info.setBookId("b1");
        info.setBookSource("src");
        info.setLink("http://x/7");
        info.setTitle("第七章");
        JSONObject list = new JSONObject().put("chapters", new JSONArray().put(ChapterJsonConverter.chapterToJson(info)));
        List<ChapterInfo> back = ChapterJsonConverter.parseChapterList(list);
        assertEquals(1, back.size());
        assertEquals("第七章", back.get(0).getTitle());
        assertEquals("src", back.get(0).getBookSource());
        assertEquals("http://x/7", back.get(0).getLink());

        ChapterContent content = new ChapterContent();
        content.setTitle("t");
        content.setContent("c");
        content.setChapterId("7");
        JSONArray array = ChapterJsonConverter.toJsonArray(Arrays.asList(content));
        assertEquals("c", array.getJSONObject(0).getString("body"));
    }
}

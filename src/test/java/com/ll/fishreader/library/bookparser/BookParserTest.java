/*
 * Tests the book parser library. CompositeParser picks a site parser by the response's host and
 * turns the page into a title and body, or gives null. Chapter pages served by a local StubServer
 * are parsed with rules that ParserConfigRepository loads once. BookContentParser converts a list
 * of chapters all or nothing. ServerResponseParser unwraps the server's JSON envelope, and
 * ChapterJsonConverter converts chapters to and from JSON. The server and its URL property are
 * shared by the whole class, set in startServer and cleared in stopServer.
 */
package com.ll.fishreader.library.bookparser;

import com.ll.fishreader.library.bookparser.model.ChapterContent;
import com.ll.fishreader.library.bookparser.model.ChapterInfo;
import com.ll.fishreader.library.bookparser.parser.CompositeParser;
import com.ll.fishreader.library.bookparser.parser.web.config.ParserConfig;
import com.ll.fishreader.library.bookparser.parser.web.config.ParserConfigRepository;
import com.ll.fishreader.library.bookparser.util.ChapterJsonConverter;
import com.ll.fishreader.library.bookparser.util.ServerResponseParser;
import com.ll.fishreader.model.bean.ChapterBean;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.fishreader.widget.page.TxtChapter;
import com.ll.fishreader.library.bookparser.net.HttpClientHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import server.Catalog;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookParserTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    /**
     * Builds an OkHttp response by hand for the given URL and status, with a text/html body
     * encoded in the given charset, so the parsers can be run without any network; the message "m"
     * is only there because the builder requires one.
     */
    private static Response response(String url, int code, String body, String charset) throws Exception {
        return new Response.Builder()
                .request(new Request.Builder().url(url).build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("text/html"), body.getBytes(charset)))
                .build();
    }

    /**
     * Each call makes a fresh CompositeParser with the Robolectric application and hands it a 200
     * response.
     */
    private static ChapterContent parse(String url, String body, String charset) throws Throwable {
        return new CompositeParser(RuntimeEnvironment.getApplication()).parse(response(url, 200, body, charset));
    }

    @Test
    public void eachSiteParserReadsAPageOfItsHost() throws Throwable {
        // Each row holds URL, body, body charset, expected title and expected trimmed content. Row
        // 5 expects the link text and the bare URL to be dropped, and row 6 expects a site name in
        // the body to be replaced. Row 7 expects each § to become a newline. Row 10 expects the
        // script's decodeURIComponent argument to be decoded into the text ("B%31%30+x" gives
        // "B10+x"), while the plain "100% 1+1" is kept as written.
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
                {"http://www.xiangcun222.com/2.html", "<dt>T10</dt><div id=booktext>100% 1+1 <script>document.write(decodeURIComponent(\"B%31%30+x\"));</script></div>", "GBK", "T10", "100% 1+1 B10+x"},
        };
        // Each assertion uses the page URL as its message, so a failure names the row that broke.
        for (String[] page : pages) {
            ChapterContent content = parse(page[0], page[1], page[2]);
            assertNotNull(page[0], content);
            assertEquals(page[0], page[3], content.getTitle());
            // Trimming ignores whitespace the parser leaves around the body.
            assertEquals(page[0], page[4], content.getContent().trim());
        }
    }

    @Test
    public void aPageNoParserTakesOrAFailedResponseGivesNull() throws Throwable {
        // A host with no site parser gives null.
        assertNull(parse("http://unknown.example/1.html", "<h1>T</h1>", "UTF-8"));
        // a version notice from the API is no chapter
        assertNull(parse("http://chapter.zhuishushenqi.com/c/2",
                "{\"chapter\":{\"title\":\"您当前使用的版本过低\",\"body\":\"B\"}}", "UTF-8"));
        // This body would parse under a 200, so the null result shows that a 404 status fails the
        // parse by itself.
        Response failed = response("http://www.snwx.com/1.html", 404,
                "<div class=bookname><h1>T</h1></div><div id=BookText>B</div>", "GBK");
        assertNull(new CompositeParser(RuntimeEnvironment.getApplication()).parse(failed));
    }

    @Test
    public void cloudRulesFromTheServerParseItsChapterPageAndAreLoadedOnce() throws Throwable {
        // A chapter path on the stub server, fetched over real HTTP; its host matches no site row
        // above, so the parse depends on the rules the server supplies.
        Request request = new Request.Builder().url(UrlConfig.getServerUrl() + "chapters/1001/1").build();
        ChapterContent content = new CompositeParser(RuntimeEnvironment.getApplication())
                .parse(HttpClientHolder.getInstance().newCall(request).execute());
        assertNotNull(content);
        // The expected title is the first chapter name of book 1001 in the Catalog the stub
        // serves.
        assertEquals(Catalog.book("1001").chapters.get(0), content.getTitle());
        assertTrue(content.getContent().contains("故事从这里继续"));
        assertFalse("the rule's replace_all drops the ad line", content.getContent().contains("本站提示"));

        // Getting the same instance on a second call shows the repository kept the config rather
        // than fetching it again.
        ParserConfig config = ParserConfigRepository.getInstance().getConfig();
        assertSame("a fresh config is not fetched again", config, ParserConfigRepository.getInstance().getConfig());
    }

    @Test
    public void chaptersLoadInOrderOrNotAtAll() {
        TxtChapter first = chapter("1002", "chapters/1002/1");
        TxtChapter second = chapter("1002", "chapters/1002/2");
        // Both chapters exist on the server, so two beans come back in order, each with the
        // chapter id taken from its path.
        List<ChapterBean> beans = BookContentParser.getInstance().parseChapters(RuntimeEnvironment.getApplication(),
                Arrays.asList(first, second));
        assertEquals(2, beans.size());
        assertEquals(Catalog.book("1002").chapters.get(1), beans.get(1).getTitle());
        assertEquals("2", beans.get(1).getChapterId());
        // Chapter 99 does not exist, so the whole call gives null even though the first chapter
        // loads.
        assertNull(BookContentParser.getInstance().parseChapters(RuntimeEnvironment.getApplication(),
                Arrays.asList(first, chapter("1002", "chapters/1002/99"))));
    }

    /**
     * Builds a TxtChapter whose id is the last path segment, e.g. "chapters/1002/2" gives "2", and
     * whose link is the server URL followed by the path.
     */
    private static TxtChapter chapter(String bookId, String path) {
        TxtChapter chapter = new TxtChapter();
        chapter.setBookId(bookId);
        chapter.setChapterId(path.substring(path.lastIndexOf('/') + 1));
        chapter.setLink(UrlConfig.getServerUrl() + path);
        return chapter;
    }

    @Test
    public void serverEnvelopeGivesDataOnlyForCodeZero() throws Exception {
        // These two cases show that the envelope's status may be given as "code" or as
        // "error_code", and 0 in either one lets the data through.
        JSONObject data = ServerResponseParser.parseDataObject(
                response("http://s.example/a", 200, "{\"code\":0,\"data\":{\"k\":1}}", "UTF-8"));
        assertEquals(1, data.getInt("k"));
        JSONArray array = ServerResponseParser.parseDataArray(
                response("http://s.example/a", 200, "{\"error_code\":0,\"data\":[1,2]}", "UTF-8"));
        assertEquals(2, array.length());
        // A non-zero code gives null, and so does an HTTP 500 even when the code is 0.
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
        // chapterToJson output is wrapped under "chapters", which is where parseChapterList reads
        // the list from.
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
        // toJsonArray writes a chapter's content under the "body" key.
        assertEquals("c", array.getJSONObject(0).getString("body"));
    }
}

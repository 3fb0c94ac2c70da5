package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static server.Call.list;
import static server.Call.obj;

/**
 * The stand-in server's data set: a dozen books over both genders and several categories, each
 * with a few chapters, plus the store cards, ad rules, notices and welfare tasks. Book ids are
 * 1xxx for male and 2xxx for female readers.
 */
public final class Catalog {
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    public static final class Book {
        public final String id, title, author, category, tag, intro;
        public final int gender, status, words, popularity, searchCount, collectCount, soaring, retention;
        public final double score;
        public final List<String> chapters;

        Book(String id, String title, String author, int gender, String category, String tag, int status,
             int words, int popularity, int searchCount, int collectCount, int soaring, int retention,
             double score, String intro, String... chapters) {
            this.id = id;
            this.title = title;
            this.author = author;
            this.gender = gender;
            this.category = category;
            this.tag = tag;
            this.status = status;
            this.words = words;
            this.popularity = popularity;
            this.searchCount = searchCount;
            this.collectCount = collectCount;
            this.soaring = soaring;
            this.retention = retention;
            this.score = score;
            this.intro = intro;
            this.chapters = Arrays.asList(chapters);
        }

        /** The cover: a solid colour derived from the id. */
        public int color() {
            // The mask keeps each RGB byte of the hashed value at or below 0x7F. Adding 0x305080
            // then gives channel ranges of 0x30–0xAF, 0x50–0xCF and 0x80–0xFF, so no channel
            // carries into the next and each book gets a stable mid-tone colour.
            return 0x305080 + (id.hashCode() * 0x2F1B3D & 0x7F7F7F);
        }

        /** Paragraphs of chapter {@code index} (0-based), made from the intro's sentences. */
        public List<String> paragraphs(int index) {
            // Splitting after each 。 keeps the mark on its own sentence. Rotating by the index
            // gives each chapter a different order: with sentences [a, b, c], index 1 gives [c, a,
            // b]. A title line is then added first and an end line last, so a three-sentence intro
            // yields five paragraphs.
            List<String> sentences = new ArrayList<>(Arrays.asList(intro.split("(?<=。)")));
            Collections.rotate(sentences, index);
            sentences.add(0, chapters.get(index) + "，故事从这里继续。");
            sentences.add("（" + title + " 第" + (index + 1) + "章完）");
            return sentences;
        }
    }

    public static final List<Book> BOOKS = Collections.unmodifiableList(Arrays.asList(
            new Book("1001", "星河尽头", "北川", MALE, "科幻", "星际", 0, 860000, 9800, 4200, 3100, 320, 62, 8.9,
                    "一艘迷航的科考船在银河边缘醒来。船长林远发现航线被人改写。他必须在补给耗尽前找到回家的路。",
                    "第一章 苏醒", "第二章 改写的航线", "第三章 边缘信号"),
            new Book("1002", "剑起青云", "林间客", MALE, "玄幻", "修仙", 1, 1520000, 12500, 5100, 4500, 120, 71, 9.1,
                    "山村少年拾得一柄断剑。断剑里住着一位沉睡千年的剑灵。少年由此踏上青云之路。",
                    "第一章 断剑", "第二章 剑灵", "第三章 入门试炼"),
            new Book("1003", "江城夜行", "周默", MALE, "都市", "异能", 0, 430000, 7600, 6100, 2200, 540, 55, 8.2,
                    "夜班司机陈默能看见别人看不见的东西。每到午夜，江城就换了一副模样。他决定查清这座城市的秘密。",
                    "第一章 午夜乘客", "第二章 第二个江城", "第三章 旧报纸"),
            new Book("1004", "大汉烽烟", "陈子衡", MALE, "历史", "争霸", 1, 2100000, 5400, 1900, 2600, 80, 68, 8.7,
                    "边郡小吏卷入一场宫廷变故。烽火起于北疆，也起于朝堂。一个小人物在乱世里守住了一座城。",
                    "第一章 边郡", "第二章 密诏", "第三章 守城"),
            new Book("1005", "机甲纪元", "北川", MALE, "科幻", "机甲", 0, 320000, 4300, 2500, 1200, 610, 49, 7.9,
                    "废土上最后一座城靠机甲守护。拾荒少年修好了一台报废的旧机甲。它的记忆里藏着城市毁灭的真相。",
                    "第一章 废土", "第二章 旧机甲", "第三章 记忆芯片"),
            new Book("1006", "龙脉守护人", "山野", MALE, "玄幻", "东方玄幻", 1, 980000, 6900, 3300, 2900, 150, 60, 8.4,
                    "古老的龙脉沉睡在群山之下。守脉一族只剩下最后一个传人。当盗脉者来临，他必须唤醒沉睡的龙。",
                    "第一章 群山", "第二章 守脉人", "第三章 盗脉者"),
            new Book("2001", "晚风与你", "苏沐", FEMALE, "现代言情", "甜宠", 0, 520000, 11000, 7300, 5200, 480, 66, 8.8,
                    "插画师许晚搬进了一间老公寓。对门住着一位总在深夜弹琴的邻居。晚风吹过阳台，也吹近了两颗心。",
                    "第一章 新邻居", "第二章 深夜琴声", "第三章 阳台"),
            new Book("2002", "凤栖梧桐", "云裳", FEMALE, "古代言情", "宫斗", 1, 1380000, 9300, 4800, 6100, 90, 74, 9.2,
                    "将门之女奉旨入宫。她不争宠，只想查清父亲的冤案。深宫之中，每一步都是棋局。",
                    "第一章 入宫", "第二章 冤案", "第三章 棋局"),
            new Book("2003", "雾城来信", "安暖", FEMALE, "悬疑", "推理", 0, 360000, 5200, 3900, 1800, 700, 52, 8.0,
                    "一封没有署名的信寄到了侦探社。信里写着一场尚未发生的命案。雾城的雨夜，凶手已经出发。",
                    "第一章 匿名信", "第二章 雨夜", "第三章 第二封信"),
            new Book("2004", "锦绣医女", "云裳", FEMALE, "古代言情", "医术", 0, 740000, 8100, 5600, 3700, 260, 63, 8.5,
                    "医馆的小女儿凭一手针法名动京城。一场瘟疫让她走进了王府。医者仁心，也能翻覆风云。",
                    "第一章 针法", "第二章 瘟疫", "第三章 王府"),
            new Book("2005", "星光与海", "苏沐", FEMALE, "现代言情", "娱乐圈", 1, 910000, 6600, 2800, 4100, 60, 69, 8.6,
                    "过气女演员回到海边小镇。她遇见了一个只想安静画画的青年。聚光灯外，他们找回了自己。",
                    "第一章 小镇", "第二章 画室", "第三章 重返片场"),
            new Book("2006", "第七个房客", "沈言", FEMALE, "悬疑", "惊悚", 1, 450000, 4700, 3100, 1500, 180, 58, 8.1,
                    "老楼里住着六个房客。第七个房客搬来的那天，楼里的钟停了。每个人都藏着一个不能说的秘密。",
                    "第一章 停钟", "第二章 六个房客", "第三章 地下室")));

    /**
     * Store cards: book cards (8001, one book item 7108 per book) with the ids of their books, the
     * banner card (8000, items 8011) and the reading-interest card (7121, no items).
     */
    public static final List<Map<String, Object>> CARDS = Collections.unmodifiableList(Arrays.asList(
            obj("mid", "c1", "card_type", 8001, "item_type", 7108, "title", "主编力荐", "brief", "男生必读",
                    "books", list("1002", "1001", "1003", "1006")),
            obj("mid", "b1", "card_type", 8000, "item_type", 8011, "title", "", "brief", "",
                    "banners", list(
                            obj("title", "排行榜", "brief", "大家都在读", "thumbs", list("cover/rank.png"), "act_url",
                                    "intent@#Intent;component=com.ll.paofureader/com.ll.fishreader.ui.activity.RankActivity;end"),
                            obj("title", "男生女生", "brief", "选择你的频道", "thumbs", list("cover/sex.png"),
                                    "act_url", "function@gotoSexChoiceConfig"))),
            obj("mid", "c2", "card_type", 8001, "item_type", 7108, "title", "女生热读", "brief", "口碑之选",
                    "books", list("2002", "2001", "2004", "2005")),
            obj("mid", "i1", "card_type", 7121, "title", "选择你的阅读偏好", "brief", "为你推荐更合口味的书"),
            obj("mid", "c3", "card_type", 8001, "item_type", 7108, "title", "完本精选", "brief", "一口气读完",
                    "books", list("1002", "1004", "2002", "2006")),
            obj("mid", "c4", "card_type", 8001, "item_type", 7108, "title", "新书上架", "brief", "抢先看",
                    "books", list("1005", "2003", "1003", "2001"))));

    /** Ad rules per platform (AdConfig.JUHE=0, CSJ=1, GDT=2, QH_SEARCH=3, JUHE_VIDEO=4). */
    public static final List<Map<String, Object>> AD_RULES = Collections.unmodifiableList(Arrays.asList(
            obj("ad_id", 1, "play_interval", 2, "day_show_times", -1, "priority", 2, "highly_priority", 0,
                    "pos_ids", list("csj_reader_1"), "show_pos_type", list("1", "2")),
            obj("ad_id", 2, "play_interval", 3, "day_show_times", 20, "priority", 1, "highly_priority", 0,
                    "pos_ids", list("gdt_reader_1", "gdt_reader_2"), "show_pos_type", list("1", "2")),
            obj("ad_id", 3, "play_interval", 1, "day_show_times", 2, "priority", 1, "highly_priority", 0,
                    "pos_ids", list("qh_search_1"), "show_pos_type", list("2")),
            obj("ad_id", 0, "play_interval", 1, "day_show_times", -1, "priority", 0, "highly_priority", 0,
                    "pos_ids", list("juhe_reader_1"), "show_pos_type", list("2")),
            obj("ad_id", 4, "play_interval", 1, "day_show_times", 5, "priority", 0, "highly_priority", 0,
                    "pos_ids", list("juhe_video_1"), "show_pos_type", list("1"),
                    "ad_view_inner_play_interval", 5, "ad_view_inner_play_count", 3)));

    /** Notices for the notice bar and the notification; popTime "0" means at once. */
    public static final List<Map<String, Object>> NOTICES = Collections.unmodifiableList(Arrays.asList(
            obj("id", 1, "title", "新书上架", "brief", "《机甲纪元》连载中，快来追更", "action_book", "1005",
                    "pop_time", "0", "notice_type", 1),
            obj("id", 2, "title", "签到提醒", "brief", "今天还没有签到哦", "action_page", "page/welfare",
                    "pop_time", "20:00:00", "notice_type", 2)));

    /** Welfare tasks: id, title, coins paid once done. */
    public static final List<Map<String, Object>> TASKS = Collections.unmodifiableList(Arrays.asList(
            obj("id", "new_user", "title", "新人礼包", "coin", 100),
            obj("id", "read_30", "title", "阅读30分钟", "coin", 50),
            obj("id", "video", "title", "看视频领金币", "coin", 20),
            obj("id", "open_push", "title", "开启通知", "coin", 30)));

    private Catalog() {
    }

    /**
     * This is a linear scan over the dozen books. An unknown id, or a null one (since equals(null)
     * is false), gives null; callers such as Beans.noticeLink rely on that to fall back to the
     * page.
     */
    public static Book book(String id) {
        for (Book book : BOOKS) {
            if (book.id.equals(id)) {
                return book;
            }
        }
        return null;
    }

    /** "1"/"male" and "2"/"female"; anything else is 0 (both). */
    public static int gender(String value) {
        // The literals come first, so a null value is compared without throwing and ends as 0.
        if ("1".equals(value) || "male".equalsIgnoreCase(value)) {
            return MALE;
        }
        if ("2".equals(value) || "female".equalsIgnoreCase(value)) {
            return FEMALE;
        }
        return 0;
    }
}

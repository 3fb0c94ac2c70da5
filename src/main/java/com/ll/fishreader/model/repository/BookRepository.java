/*
 * Wraps two Retrofit service interfaces behind one lazily created singleton and turns their server
 * envelopes into the values callers need. Most getters call a service method and map the reply
 * through a static extract helper or a getData method reference, so a failed request or an
 * exception in the mapper reaches subscribers as an error. Write calls build JSON payloads with
 * Gson and add an m2 value from CommonUtils; read-record uploads also add the user id when someone
 * is logged in. Empty input to the recent-book calls completes without a request, and reportImei
 * is the one method that subscribes by itself.
 */
package com.ll.fishreader.model.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ll.fishreader.App;
import com.ll.fishreader.booksearch.bean.HotWordBean;
import com.ll.fishreader.booksearch.bean.response.HotWordResponse;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.bean.BehaviorInfo;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.model.bean.BookListItem;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.CpInfoBean;
import com.ll.fishreader.model.bean.FishReaderRankSearchBean;
import com.ll.fishreader.model.bean.NewUserReadTaskBean;
import com.ll.fishreader.model.bean.NewUserTaskBean;
import com.ll.fishreader.model.bean.PersonalWelfareBean;
import com.ll.fishreader.model.bean.ReadRecordBean;
import com.ll.fishreader.model.bean.ReadTimeBean;
import com.ll.fishreader.model.bean.UserDetail;
import com.ll.fishreader.model.bean.UserFreeInfo;
import com.ll.fishreader.model.bean.VideoRewardBean;
import com.ll.fishreader.model.bean.WelfareAd;
import com.ll.fishreader.model.bean.config.BookConfig;
import com.ll.fishreader.model.bean.response.AppConfigResponse;
import com.ll.fishreader.model.bean.response.BehaviorInfoResponse;
import com.ll.fishreader.model.bean.response.BookIdResponse;
import com.ll.fishreader.model.bean.response.BookListResponse;
import com.ll.fishreader.bookdetail.model.bean.response.BookRelationResponse;
import com.ll.fishreader.model.bean.response.CpInfoResponse;
import com.ll.fishreader.model.bean.response.ListenSdkResponse;
import com.ll.fishreader.model.bean.response.NewUserTaskResponse;
import com.ll.fishreader.model.bean.response.PersonalWelfareResponse;
import com.ll.fishreader.model.bean.response.RankSearchResponse;
import com.ll.fishreader.model.bean.response.RemainingTimeResponse;
import com.ll.fishreader.model.bean.response.UserFreeTimeResponse;
import com.ll.fishreader.model.bean.response.WelfareActivityResponse;
import com.ll.fishreader.model.bean.response.user.UserInfoResponse;
import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.push.NotificationManager;
import com.ll.fishreader.push.PushResponse;
import com.ll.fishreader.reader.module.bean.ScreenConfigResponse;
import com.ll.fishreader.storytelling.model.bean.StoryBean;
import com.ll.fishreader.tip.bean.RewardAmountBean;
import com.ll.fishreader.tip.bean.RewardRankBean;
import com.ll.fishreader.tip.bean.RewardRecordBean;
import com.ll.fishreader.tip.bean.TipBean;
import com.ll.fishreader.tip.bean.response.AmountListResponse;
import com.ll.fishreader.tip.bean.response.OwnListResponse;
import com.ll.fishreader.tip.bean.response.RewardGuideResponse;
import com.ll.fishreader.tip.bean.response.TopListResponse;
import com.ll.fishreader.utils.CommonUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.StringCodec;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Apart from reportImei, no method here subscribes, so callers choose the schedulers and decide
 * when each request is triggered.
 */
public class BookRepository {

    /**
     * Created from NetworkManager's book Retrofit, so its paths resolve against that instance's
     * base URL.
     */
    private BookService bookService;
    /**
     * Created from a separate task Retrofit and used for uploads, recent books, book-id lookup,
     * video rewards, task collection and the personal tip list.
     */
    private TaskService taskService;

    /**
     * Private so that instances come only from getInstance; both services are created once here
     * and reused for every call.
     */
    private BookRepository() {
        bookService = NetworkManager.getBookRetrofit()
                .create(BookService.class);
        taskService = NetworkManager.getTaskRetrofit().create(TaskService.class);

    }

    /**
     * Holds the single repository and stays null until the first getInstance call.
     */
    private static BookRepository instance;

    /**
     * The method itself is synchronized, so only one thread at a time reaches the null check. The
     * first caller builds the instance that every later call returns.
     */
    public static synchronized BookRepository getInstance() {
        if (instance == null) {
            synchronized (BookRepository.class) {
                if (instance == null) {
                    instance = new BookRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 上传阅读记录
     */
    public Completable uploadReadRecords(
            List<ReadTimeBean> readTimeRecords,
            Map<String, ReadRecordBean> bookRecords) {
        // The payload is built at call time, not on subscription, so any exception while reading
        // login state or serializing is handed back as a failed Completable instead of being
        // thrown to the caller.
        try {
            JsonObject jsonObject = new JsonObject();
            Gson gson = new Gson();
            // uid is added only for a logged-in user, so an anonymous upload carries just m2 and
            // the two record collections.
            if (LoginManager.getInstance().isLoggedIn()) {
                jsonObject.addProperty("uid", LoginManager.getInstance().getUserInfo().getUid());
            }
            jsonObject.addProperty("m2", CommonUtils.getM2(App.getAppContext()));
            // Gson writes the list as a JSON array and the map as an object keyed by the map's
            // string keys, e.g. {"read_time":[...],"book_record":{"42":{...}}}.
            jsonObject.add("read_time", gson.toJsonTree(readTimeRecords));
            jsonObject.add("book_record", gson.toJsonTree(bookRecords));
            //动态构建RequestBody,添加json类型
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            // Sent as the multipart part named data, with the application/json type set above.
            return taskService.uploadBookRecord(body);

        } catch (Exception e) {
            return Completable.error(e);
        }
    }

    /**
     * 增加书到最近阅读中
     *
     * @param bookId 单本书籍id
     */
    public Completable addRecentBook(String bookId) {
        // A null or empty id completes at once and sends no request.
        if (TextUtils.isEmpty(bookId)) {
            return Completable.complete();
        }
        // Wraps the single id in a one-element list so that both entry points share the same
        // payload format.
        List<String> ids = new ArrayList<>();
        ids.add(bookId);
        return addRecentBooks(ids);
    }

    /**
     * 增加书到最近阅读
     *
     * @param bookIds 书籍id集合
     */
    public Completable addRecentBooks(List<String> bookIds) {
        // A null or empty list completes immediately, so a request with an empty book_id array is
        // never sent.
        if (bookIds == null || bookIds.size() == 0) {
            return Completable.complete();
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<String> generic type at runtime for
        // toJsonTree.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        JsonArray jsonElement = gson.toJsonTree(bookIds, type).getAsJsonArray();
        // JsonObject keeps insertion order, so ids ["7","9"] yield {"m2":…,"book_id":["7","9"]}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("m2", CommonUtils.getM2(App.getAppContext()));
        jsonObject.add("book_id", jsonElement);

        // The whole JSON object travels as one string in the form field data, not as a JSON
        // request body.
        return taskService.addRecentBook(jsonObject.toString());
    }


    /**
     * Unwraps the data envelope. A null data object throws inside map, and RxJava delivers that
     * exception as the Single's error.
     */
    private static String extractBookId(BookIdResponse bookIdInfo) throws Exception {
        return bookIdInfo.getData().getBookId();
    }

    /**
     * 获取书籍id
     */
    public Single<String> getBookId(String bookName) {
        // The name is posted as the form field b_id, and the reply is reduced to its book id
        // string.
        return taskService.getBookId(bookName)
                .map(BookRepository::extractBookId);
    }

    /**
     * If the remaining time comes back null, the Single fails, because the RxJava 2 map operator
     * rejects a null result.
     */
    private static Long extractRemainingTime(RemainingTimeResponse timeInfo) throws Exception {
        return timeInfo.getData().getRemainingTime();
    }

    /**
     * 获取用户剩余时长
     */
    public Single<Long> getRemainingTime() {
        return bookService.getRemainingTime()
                .map(BookRepository::extractRemainingTime);
    }

    /**
     * Returns the data object unchanged; like the other extract helpers, a null data field ends
     * the Single with an error instead of emitting null.
     */
    private static UserDetail extractUserInfo(UserInfoResponse userDetailInfo) throws Exception {
        return userDetailInfo.getData();
    }

    /**
     * 获取用户信息
     *
     * @return UserDetail
     */
    public Single<UserDetail> getUserInfo() {
        return bookService.getUserInfo()
                .map(BookRepository::extractUserInfo);
    }

    private static UserFreeInfo extractFreeTime(UserFreeTimeResponse freeInfo) throws Exception {
        return freeInfo.getData();
    }

    /**
     * 获取用户免费领取时长相关信息
     *
     * @return UserFreeInfo
     */
    public Single<UserFreeInfo> getFreeTime() {
        return bookService.getUserFreeTime()
                .map(BookRepository::extractFreeTime);
    }

    private static PersonalWelfareBean extractPersonalWelfare(PersonalWelfareResponse welfareInfo) throws Exception {
        return welfareInfo.getData();
    }

    /**
     * 获取用户的个人福利信息
     */
    public Single<PersonalWelfareBean> getPersonalWelfare(String cpid) {
        // The cpid argument is sent as the m2 query parameter of WelfareTask/personalWelfare.
        return bookService.getPersonalWelfare(cpid)
                .map(BookRepository::extractPersonalWelfare);
    }

    /**
     * 福利看视频任务
     */
    public Single<VideoRewardBean> getVideoTask() {
        // Returned without unwrapping, so callers receive the VideoRewardBean exactly as parsed.
        return bookService.watchVideoTask();
    }

    /**
     * 看视频获取金币
     */
    public Single<VideoRewardBean> getVideoCoin() {
        // Goes through taskService, unlike getVideoTask, and also returns the bean as parsed.
        return taskService.addVideoCoin();
    }

    /**
     * 看视频增加免广告时长
     */
    public Single<VideoRewardBean> getVideoFreeAdvDuration() {
        return taskService.addVideoFreeAdvDuration();
    }

    private static NewUserTaskBean extractNewUserTask(NewUserTaskResponse taskInfo) throws Exception {
        return taskInfo.getData();
    }

    /**
     * 获取新用户福利
     */
    public Single<NewUserTaskBean> getWelfareNewUser() {
        return bookService.getNewUserTask()
                .map(BookRepository::extractNewUserTask);
    }

    /**
     * 获取分类书籍列表
     *
     * @param gender 性别
     * @param type   分类
     * @param major  大分类
     * @param minor  小分类
     * @param isOver 是否完结(is_over)
     * @param limit  返回书籍数量
     */
    public Single<List<BookListItem>> getBookList(
            @Nullable String gender,
            @NonNull String type,
            String major,
            @Nullable String minor,
            @Nullable Integer isOver,
            @Nullable Integer countType,
            @Nullable Integer start,
            @Nullable Integer limit) {
        // Only non-empty strings are added, and -1 or null for isOver and countType means the
        // filter is left out.
        Map<String, String> queryMap = new HashMap<>();
        // gender="1", isOver=0, countType=-1 gives gender=1&is_over=0 with no count_type.
        if (!TextUtils.isEmpty(gender)) {
            queryMap.put("gender", gender);
        }
        if (!TextUtils.isEmpty(major)) {
            queryMap.put("major", major);
        }
        if (!TextUtils.isEmpty(minor)) {
            queryMap.put("minor", minor);
        }
        if (isOver != null && isOver != -1) {
            queryMap.put("is_over", String.valueOf(isOver));
        }
        if (countType != null && countType != -1) {
            queryMap.put("count_type", String.valueOf(countType));
        }
        // type, start and limit become separate query parameters, and Retrofit leaves out a null
        // start or limit. The filter map's entries follow them in HashMap order.
        return bookService.getRankIndex(type, start, limit, queryMap)
                .map(BookRepository::extractRankList);
    }

    /**
     * Emits the data list from the rank envelope as it arrives; a null list fails the Single.
     */
    private static List<BookListItem> extractRankList(BookListResponse bookList) throws Exception {
        return bookList.getData();
    }

    private static List<FishReaderRankSearchBean> extractSearchRank(RankSearchResponse searchResult) throws Exception {
        return searchResult.getData();
    }

    /**
     * 检索排行榜数据
     */
    public Single<List<FishReaderRankSearchBean>> getSearchRank(String keyword) {
        // The keyword is sent as the query parameter, and the list inside the reply is emitted
        // unchanged.
        return bookService.searchRank(keyword)
                .map(BookRepository::extractSearchRank);
    }

    /**
     * 提交搜索关键字
     */
    public Completable submitSearchKeyword(String keyword) {
        // Completes or errors only; any reply body is not exposed to the caller.
        return bookService.submitSearchKeyword(keyword);
    }

    private static HotWordBean extractHotWords(HotWordResponse hotWords) throws Exception {
        return hotWords.getData();
    }

    /**
     * 获取推荐热搜词
     */
    public Single<HotWordBean> getHotWords() {
        return bookService.getRecHotWord()
                .map(BookRepository::extractHotWords);
    }

    /**
     * The reply's data field is parsed as a CollBookBean, which is what getScreenConfig emits.
     */
    private static CollBookBean extractScreenConfig(ScreenConfigResponse configInfo) throws Exception {
        return configInfo.getData();
    }

    /**
     * 获取配置信息
     */
    public Single<CollBookBean> getScreenConfig() {
        return bookService.getScreenConfig()
                .map(BookRepository::extractScreenConfig);
    }


    private static List<BookDetailBean> extractBookRelation(BookRelationResponse relationInfo) throws Exception {
        return relationInfo.getData();
    }

    /**
     * 获取书的相关书籍
     */
    public Single<List<BookDetailBean>> getRelatedBooks(@NonNull String bookId) {
        // Asks for 18 related books through the fixed limit query parameter.
        return bookService.getBookRelation(bookId, 18)
                .map(BookRepository::extractBookRelation);
    }


    /**
     * 新用户福利阅读任务
     */
    public Single<String> getNewUserReadTask(@NonNull String bookId) {
        // Emits only the task bean's message; a null message fails the Single, because RxJava 2
        // map does not allow null.
        return taskService.doNewUserReadTask(bookId)
                .map(NewUserReadTaskBean::getMessage);
    }

    /**
     * Unlike the other helpers, this never fails on missing data: a null response, a null list or
     * an empty list all give an empty list.
     */
    private static List<NotificationManager.NotificationEntity> extractNotifications(PushResponse pushInfo) throws Exception {
        List<NotificationManager.NotificationEntity> infoEntities = new ArrayList<>();

        if (pushInfo != null) {
            List<PushResponse.PushItem> infos = pushInfo.getData();

            if (infos != null && infos.size() > 0) {
                // Copies id, title, content, link, icon and type one to one, keeping the server's
                // order.
                for (PushResponse.PushItem info : infos) {
                    NotificationManager.NotificationEntity entity = new NotificationManager.NotificationEntity();
                    entity.id = info.getId();
                    entity.title = info.getTitle();
                    entity.content = info.getContent();
                    entity.link = info.getLink();
                    entity.icon = info.getIcon();
                    entity.type = info.getType();

                    infoEntities.add(entity);
                }
            }
        }
        return infoEntities;
    }

    /**
     * 获取push信息
     */
    public Single<List<NotificationManager.NotificationEntity>> getPushInfo() {
        return bookService.getPushInfo()
                .map(BookRepository::extractNotifications);
    }

    /**
     * 获取分类书籍列表
     *
     * @param gender 性别
     * @param type   分类
     * @param start  页码
     */
    public Single<List<BookListItem>> getBookListByGender(
            @Nullable String gender,
            @NonNull String type,
            String major,
            @Nullable String minor,
            @Nullable Integer isOver,
            @Nullable Integer countType,
            @Nullable Integer start,
            @Nullable Integer limit) {

        Map<String, String> queryMap = new HashMap<>();
        if (!TextUtils.isEmpty(gender)) {
            queryMap.put("gender", gender);
        }
        // start is sent as the page query of List/getListBooks, and gender goes into the map only
        // when it is non-empty.
        return bookService.getListBooks(type, start, queryMap)
                .map(BookRepository::extractBookList);
    }

    private static List<BookListItem> extractBookList(BookListResponse bookList) throws Exception {
        return bookList.getData();
    }

    /**
     * 通过CpId获取Cp渠道信息
     */
    public Single<CpInfoBean> getCpInfo(@Nullable String cpId) {
        // A null cpId makes Retrofit leave out the cpid query altogether.
        return bookService.getCpId(cpId)
                .map(CpInfoResponse::getData);
    }

    /**
     * 获取福利活动
     */
    public Single<List<WelfareAd>> getWelfareActivities() {
        // Unwrapped through the response's getData reference; a null list fails the Single.
        return bookService.getWelfareActivity()
                .map(WelfareActivityResponse::getData);
    }

    /**
     * 按照条件采集不同的任务
     *
     * @param token 标识
     * @param type  品牌
     */
    public Completable collectTask(@Nullable String token, @NonNull String type) {
        // A null token is left out of the query, and type is sent under the name brand.
        return taskService.collectTask(token, type);
    }

    /**
     * String.valueOf turns a missing msg key into the string "null" rather than an error, and
     * turns a non-string value into its toString form.
     */
    private static String extractMessage(Map<String, Object> jsonData) throws Exception {
        return String.valueOf(jsonData.get("msg"));
    }

    /**
     * 开启权限任务，返回msg
     */
    public Single<String> getMessage() {
        return taskService.openPermission()
                .map(BookRepository::extractMessage);
    }

    public Single<StoryBean> getStory() {
        // Emits only the first entry of the listen-sdk list.
        return bookService.getListenSdk()
                .map(BookRepository::extractStory);
    }

    private static StoryBean extractStory(ListenSdkResponse story) throws IOException {
        // A null response, null list or empty list becomes an IOException, so subscribers get a
        // clear error instead of a null or index exception from get(0).
        if (story == null || story.getData() == null || story.getData().size() <= 0) {
            throw new IOException("错误的请求");
        }
        return story.getData().get(0);
    }

    private static BehaviorInfo extractBehaviorInfo(BehaviorInfoResponse behaviorData) throws Exception {
        return behaviorData.getData();
    }

    /**
     * 获取行为信息
     */
    public Single<BehaviorInfo> getBehaviorInfo() {
        return bookService.getBehaviorInfo()
                .map(BookRepository::extractBehaviorInfo);
    }

    /**
     * 激活上报，默认imei时不传
     */
    public void reportImei() {
        // Reads the device value from CommonUtils on every call; nothing is cached.
        String imei = CommonUtils.getImei(App.getAppContext());
        // When the value equals the literal YYZS_DEFAULT_IMEI, null is passed and Retrofit drops
        // the m query; any other value is sent in its StringCodec-encoded form.
        String encodedImei = "YYZS_DEFAULT_IMEI".equals(imei) ? null : StringCodec.encode(imei);
        // Subscribes on the io scheduler itself, ignores completion and only logs failures, so the
        // caller gets neither a result nor an error.
        bookService.activeIndex(encodedImei)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, LogUtils::error);
    }

    /**
     * 获取 打赏引导
     */
    public Single<TipBean> getRewardGuide(String bookId) {
        // Unwrapped through the response's getData reference, like the other tip calls.
        return bookService.getRewardGuide(bookId)
                .map(RewardGuideResponse::getData);
    }

    /**
     * 获得 打赏排名
     */
    public Single<List<RewardRankBean>> getRewardTopList(String bookId) {
        return bookService.getRewardTopList(bookId)
                .map(TopListResponse::getData);
    }

    /**
     * 获取 个人打赏列表
     */
    public Single<List<RewardRecordBean>> getOwnList() {
        // The personal tip list goes through taskService, while the other tip calls use
        // bookService.
        return taskService.getOwnList()
                .map(OwnListResponse::getData);
    }

    /**
     * 获得 打赏流水列表
     */
    public Single<RewardAmountBean> getRewardAmountList() {
        return bookService.getRewardAmountList()
                .map(AmountListResponse::getData);
    }

    /**
     * 获取应用配置
     */
    public Single<BookConfig> getAppConfig() {
        // Emits the BookConfig inside the app-config reply; a null data field fails the Single.
        return bookService.getAppConfig()
                .map(AppConfigResponse::getData);
    }
}

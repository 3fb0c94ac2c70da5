/*
 * Declares the GET endpoints that BookRepository reaches through its bookService field. Each
 * method returns a Single of a response wrapper, a bare VideoRewardBean, or a Completable that
 * only signals completion or failure. Retrofit skips @Query parameters whose value is null and
 * appends @QueryMap entries after them, which lets the repository make filters optional. Paths
 * beginning with a slash resolve from the host root of the base URL, while the others resolve
 * against the base URL's own path.
 */
package com.ll.fishreader.model.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ll.fishreader.booksearch.bean.response.HotWordResponse;
import com.ll.fishreader.model.bean.VideoRewardBean;
import com.ll.fishreader.model.bean.response.AppConfigResponse;
import com.ll.fishreader.model.bean.response.BehaviorInfoResponse;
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
import com.ll.fishreader.push.PushResponse;
import com.ll.fishreader.reader.module.bean.ScreenConfigResponse;
import com.ll.fishreader.tip.bean.response.AmountListResponse;
import com.ll.fishreader.tip.bean.response.RewardGuideResponse;
import com.ll.fishreader.tip.bean.response.TopListResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The two list endpoints page differently. getRankIndex takes start and limit offsets plus a
 * filter map, while getListBooks takes a page number and a map. getBookRelation's limit is a
 * primitive int, so it is always sent. getPersonalWelfare sends its argument as m2, activeIndex
 * sends its argument as m, and getCpId sends its argument as cpid; a null in any of these leaves
 * the parameter out. searchRank and submitSearchKeyword both send the keyword under the name
 * query.
 */
public interface BookService {

    /**
     * 获取用户信息
     */
    @GET("Book/userInfo")
    Single<UserInfoResponse> getUserInfo();

    /**
     * 获取个人福利信息
     */
    @GET("WelfareTask/personalWelfare")
    Single<PersonalWelfareResponse> getPersonalWelfare(@Query("m2") String imei);


    /**
     * 获取相关书籍
     *
     * @param id    书籍ID
     * @param limit 限制返回个数
     */
    @GET("/Rank/bookRelation")
    Single<BookRelationResponse> getBookRelation(
            @Query("book_id") @NonNull String id,
            @Query("limit") int limit);

    /**
     * 获取分类书籍
     *
     * @param type       分类
     * @param start      起始位置
     * @param limit      返回个数
     * @param conditions 其他条件
     */
    @GET("/Rank/index")
    Single<BookListResponse> getRankIndex(
            @Query("type") @NonNull String type,
            @Query("start") @Nullable Integer start,
            @Query("limit") @Nullable Integer limit,
            @QueryMap Map<String, String> conditions);

    /**
     * 获取分类书籍
     *
     * @param type       分类
     * @param page       页码
     * @param conditions 其他条件
     */
    @GET("/List/getListBooks")
    Single<BookListResponse> getListBooks(
            @Query("type") @NonNull String type,
            @Query("page") @Nullable Integer page,
            @QueryMap Map<String, String> conditions);

    /**
     * 看视频福利任务
     */
    @GET("WelfareTask/videoTask")
    Single<VideoRewardBean> watchVideoTask();

    /**
     * 检索排行榜数据
     *
     * @param keyword 关键字
     */
    @GET("Rank/search")
    Single<RankSearchResponse> searchRank(
            @Query("query") @NonNull String keyword);

    /**
     * 提交搜索到服务器
     *
     * @param query 关键字
     */
    @GET("Rank/submitSearchKeyword")
    Completable submitSearchKeyword(
            @Query("query") @NonNull String query);

    /**
     * 获取新用户福利任务
     */
    @GET("WelfareTask/newUserTask")
    Single<NewUserTaskResponse> getNewUserTask();

    /**
     * 获取用户免费领取时间相关信息
     */
    @GET("Voucher/getUserFreeTime")
    Single<UserFreeTimeResponse> getUserFreeTime();

    /**
     * 通过 CP信息 获取渠道等信息
     *
     * @param id cpid
     */
    @GET("/Stat/getCpId")
    Single<CpInfoResponse> getCpId(
            @Query("cpid") @Nullable String id);


    /**
     * 激活上报
     *
     * @param imei 编码后的imei
     */
    @GET("/Index/active")
    Completable activeIndex(
            @Query("m") String imei);

    /**
     * 获取剩余时长
     */
    @GET("/Book/remainingTime")
    Single<RemainingTimeResponse> getRemainingTime();

    /**
     * 获取 热搜词汇
     */
    @GET("/Rank/getRecHotWord")
    Single<HotWordResponse> getRecHotWord();

    /**
     * 获得 打赏指引
     *
     * @param bookId 书id
     */
    @GET("/Reward/guide")
    Single<RewardGuideResponse> getRewardGuide(@Query("book_id") String bookId);

    /**
     * 获取配置
     */
    @GET("Config/getScreenConfig")
    Single<ScreenConfigResponse> getScreenConfig();

    /**
     * 获得 打赏排名
     *
     * @param bookId 书id
     */
    @GET("/Reward/topList")
    Single<TopListResponse> getRewardTopList(@Query("book_id") String bookId);

    /**
     * 获取push信息
     */
    @GET("/Index/pushInfo")
    Single<PushResponse> getPushInfo();

    /**
     * 获取福利活动
     */
    @GET("/WelfareTask/activity")
    Single<WelfareActivityResponse> getWelfareActivity();

    /**
     * 获取听书Sdk信息
     */
    @GET("/Index/listenSdk")
    Single<ListenSdkResponse> getListenSdk();

    /**
     * 获取行为信息
     */
    @GET("/Config/getBehaviorInfo")
    Single<BehaviorInfoResponse> getBehaviorInfo();


    /**
     * 获得 打赏流水列表
     */
    @GET("/Reward/amountList")
    Single<AmountListResponse> getRewardAmountList();

    /**
     * 获取通用参数
     */
    @GET("/Config/getAppConfig")
    Single<AppConfigResponse> getAppConfig();

}

package com.ll.fishreader.modulation.model.remote;

import com.ll.fishreader.bookstore.model.bean.BookMenuPackage;
import com.ll.fishreader.model.bean.packages.NoticeBarPackage;
import com.ll.fishreader.modulation.model.bean.packages.ModulationActivitiesPackage;
import com.ll.fishreader.modulation.model.bean.packages.ModulationDisplayMorePackage;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.modulation.model.bean.packages.ModulationRemainingTask;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Modulation相关的API请求
 */
public interface HomepageApi {

    /**
     * 获取欢迎页和Index页面的数据(/Book/home接口)
     *
     * @param page      页码
     */
    @GET("/Book/home")
    Single<ModulationIndexPackage> getModulationIndex(@Query("from") String from,
                                                 @Query("src") String src,
                                                 @Query("action_type") int actionType,
                                                 @Query("action_page") int actionPage,
                                                 @Query("page") int page,
                                                 @Query("action_num") int actionNum,
                                                 @Query("viewid") String viewId);


    /**
     * 获取欢迎页和Index页面的数据
     */
    @GET("/Book/index")
    @Deprecated
    Single<ModulationIndexPackage> getModulationIndex();

    /**
     * 上报用户性别信息
     */
    @POST("/Gender/record")
    Completable upgradeSexInfo(@Query("gender") String gender, @Query("m2") String m2);

    /**
     * 上报用户兴趣标签
     */
    @POST("/Gender/category")
    Completable upgradeUserInterestTagInfo(@Query("category") String category);

    /**
     * 上报用户性别
     */
    @GET("/Gender/reportUserInfo")
    Completable reportUserInfo(@Query("gender") int gender);

    /**
     * 上报投放包用户信息
     */
    @GET("/Gender/reportDeliveryPkgUserInfo")
    Completable reportDeliveryPkgUserInfo(@Query("book_id") String bookId);

    /**
     * 获取未完成的福利任务列表
     */
    @GET("/WelfareTask/unfinishedWelfare")
    Single<ModulationRemainingTask> getRemainingTask(@Query("m2") String account,
                                                @Query("uid") String uid);

    /**
     * 获取“查看更多”页面数据
     */
    @GET("/List/getBooks")
    Single<ModulationDisplayMorePackage> getDisplayMoreData(@Query("mid") String mid);

    /**
     * 获取目录配置数据
     */
    @GET("/Book/getMenueConfig")
    Single<BookMenuPackage> getBookMenue(@Query("book_id") String bookId);

    /**
     * 发送崩溃信息
     */
    @FormUrlEncoded
    @POST("/index/getErrorLog")
    Completable sendCrashInfo(@Query("sign") String sign, @Field("data") String crashInfo);


    /**
     * 获取弹窗活动信息
     */
    @GET("/Config/getPopWindowInfo")
    Observable<ModulationActivitiesPackage> getActivitiesInfo(@Query("installTime") long installTime);

    /**
     * 获取公告栏信息
     */
    @GET("/Index/getNoticeBarInfo")
    Single<NoticeBarPackage> getNoticeBarInfo();
}

/*
 * Declares the endpoints behind BookRepository's taskService, mixing POST calls that carry
 * multipart or form data with plain GET calls.
 */
package com.ll.fishreader.model.repository;

import android.support.annotation.NonNull;

import com.ll.fishreader.model.bean.NewUserReadTaskBean;
import com.ll.fishreader.model.bean.VideoRewardBean;
import com.ll.fishreader.model.bean.response.BookIdResponse;
import com.ll.fishreader.tip.bean.response.OwnListResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * uploadBookRecord sends one multipart part named data that holds the JSON body. getBookId and
 * addRecentBook are form-encoded, so their field values are URL-encoded into the request body.
 */
public interface TaskService {
    /**
     * 上传书籍阅读记录
     */
    @Multipart
    @POST("Book/readBookRecord")
    Completable uploadBookRecord(@Part("data") RequestBody data);

    /**
     * 获取书籍ID
     */
    @FormUrlEncoded
    @POST("Book/getBookId")
    Single<BookIdResponse> getBookId(@Field("b_id") String name);

    /**
     * 添加最近阅读书籍
     */
    @FormUrlEncoded
    @POST("/Book/addRecentBook")
    Completable addRecentBook(@Field("data") String data);

    /**
     * 看视频增加金币
     */
    @GET("Task/addVedioCoin")
    Single<VideoRewardBean> addVideoCoin();

    /**
     * 看视频增加免广告时长
     */
    @GET("Task/addVedioFreeAdvDuration")
    Single<VideoRewardBean> addVideoFreeAdvDuration();


    /**
     * The reply is parsed into a generic map, from which BookRepository reads only the msg entry.
     */
    @GET("/WelfareTask/openPermission")
    Single<Map<String, Object>> openPermission();

    /**
     * 新用户福利阅读任务
     */
    @GET("WelfareTask/doNewUserReadTask")
    Single<NewUserReadTaskBean> doNewUserReadTask(@Query("book_id") @NonNull String bookId);

    /**
     * Fetches the personal tip list, which BookRepository unwraps with OwnListResponse's getData.
     */
    @GET("/Reward/ownList")
    Single<OwnListResponse> getOwnList();


    /**
     * 采集 不同的任务
     *
     * @param token token 标识
     * @param brand 品牌标识
     */
    @GET("/Task/collect")
    Completable collectTask(
            @Query("token") String token,
            @Query("brand") String brand);
}

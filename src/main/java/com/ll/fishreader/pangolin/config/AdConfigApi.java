/*
 * Retrofit endpoint that fetches the whole ad rule list in one response.
 */
package com.ll.fishreader.pangolin.config;

import io.reactivex.Single;

import retrofit2.http.GET;

/**
 * 获取广告配置接口
 */
interface AdConfigApi {
    @GET("/Index/getAdsRuleConfig")
    Single<AdConfigResponse> getRuleConfig();
}

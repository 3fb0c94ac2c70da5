/*
 * Wraps the Retrofit rule endpoint and unwraps the response body, so AdManager receives the plain
 * list of per-platform configs as a single-shot stream.
 */
package com.ll.fishreader.pangolin.config;

import com.ll.fishreader.network.main.NetworkManager;

import io.reactivex.Single;

import java.util.List;

class AdConfigRepository {

    private AdConfigApi api;

    public AdConfigRepository() {
        api = NetworkManager.getInstance().createApi(AdConfigApi.class);
    }

    public Single<List<AdConfig>> fetchAds() {
        return api.getRuleConfig()
                .map(AdConfigRepository::extractAds);
    }

    private static List<AdConfig> extractAds(AdConfigResponse response) throws Exception {
        return response.getData();
    }
}

/*
 * Sends the installed versionCode and versionName from AppConfig to /Config/checkUpdate through
 * NetworkManager's client. As a Retrofit Single, the request runs only when the result is
 * subscribed.
 */
package com.ll.fishreader.update.manager;

import com.ll.fishreader.AppConfig;
import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.update.model.bean.response.UpdateResult;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the server whether a newer version of the app is out.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    interface UpdateApi {
        /**
         * The version values travel as the query parameters version_code and version_name.
         */
        @GET("/Config/checkUpdate")
        Single<UpdateResult> checkUpdate(@Query("version_code") int versionCode, @Query("version_name") String versionName);
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public Single<UpdateResult> checkUpdate() {
        return NetworkManager.getInstance().create(UpdateApi.class)
                .checkUpdate(AppConfig.versionCode, AppConfig.versionName);
    }
}

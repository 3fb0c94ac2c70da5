/*
 * Wraps the Retrofit HomepageApi behind a lazily created singleton, so every caller shares one
 * service built from the app's Retrofit instance. Most methods pass their arguments straight
 * through and return the Retrofit stream unsubscribed, leaving the caller to choose threads and
 * handle errors. Two report methods instead subscribe on the io scheduler themselves and only log
 * failures. A few methods fill in values the server expects, such as a fixed src tag or a book id
 * from the channel config, or unwrap response packages to their data.
 */
package com.ll.fishreader.modulation.model.remote;

import com.ll.fishreader.App;
import com.ll.fishreader.active.NoticeData;
import com.ll.fishreader.bookstore.model.bean.BookMenuPackage;
import com.ll.fishreader.bookstore.model.bean.BookTitleBean;
import com.ll.fishreader.model.bean.packages.NoticeBarPackage;
import com.ll.fishreader.modulation.model.bean.activity.ActivityBean;
import com.ll.fishreader.modulation.model.bean.packages.ModulationDisplayMorePackage;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.modulation.model.bean.packages.ModulationRemainingTask;
import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.utils.ChannelConfigLoader;
import com.ll.fishreader.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Retrofit;

public class ModulationRepository {

    private static ModulationRepository instance;

    private Retrofit appHttpRetrofit;
    private HomepageApi homepageApi;
    private ModulationRepository() {
        appHttpRetrofit = NetworkManager.getAppHttpRetrofit();
        homepageApi = appHttpRetrofit.create(HomepageApi.class);
    }

    /**
     * The first call builds the instance and its Retrofit service; later calls return the same
     * one.
     */
    public static ModulationRepository getInstance() {
        if (instance == null) {
            instance = new ModulationRepository();
        }
        return instance;
    }

    /**
     * 获取欢迎页和Index页面的数据
     */
    @Deprecated
    public Single<ModulationIndexPackage> getModulationIndex() {
        return homepageApi.getModulationIndex();
    }

    public Single<ModulationIndexPackage> getModulationIndex(
            String from,
            int actionType, int actionPage, int page, int actionNum, String viewId) {
        // The src query is always the fixed value yyzhuishu; every other argument is sent exactly
        // as given.
        return homepageApi.getModulationIndex(from,
                "yyzhuishu", actionType, actionPage, page, actionNum, viewId);
    }
    /**
     * Returns nothing, so callers cannot see whether the report succeeded; a failure is only logged.
     */
    public void upgradeSexInfo(String gender, String m2) {
        homepageApi.upgradeSexInfo(gender, m2).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, e -> LogUtils.error(e));
    }

    public Completable upgradeUserInterestTagInfo(String category) {
        return homepageApi.upgradeUserInterestTagInfo(category);
    }

    public Single<ModulationRemainingTask> getModulationRemainingTask(String m2,
                                                                 String uid) {
        return homepageApi.getRemainingTask(m2, uid);
    }

    public Single<ModulationDisplayMorePackage> getDisplayMoreData(String mid) {
        return homepageApi.getDisplayMoreData(mid);
    }

    public Single<List<BookTitleBean>> getBookMenue() {
        String bookId = null;
        // bookId stays null when the channel config is disabled or fails to load, and Retrofit
        // then leaves the book_id query out of the request. load is called twice, once to check
        // and once to read the id.
        if (ChannelConfigLoader.isEnabled() && ChannelConfigLoader.load(App.getAppContext()) != null)
            bookId = ChannelConfigLoader.load(App.getAppContext()).bookId;
        // If the package holds null data, RxJava's map signals a NullPointerException error
        // instead of emitting a list.
        return homepageApi.getBookMenue(bookId).map(BookMenuPackage::getData);
    }

    public Completable sendCrashInfo(String sign, String crashInfo) {
        return homepageApi.sendCrashInfo(sign, crashInfo);
    }

    /**
     * The date argument is sent as installTime. Each response package is turned into its data
     * list; a package without data gives none.
     */
    public Observable<List<ActivityBean>> getActivitiesInfo(long date) {
        return homepageApi.getActivitiesInfo(date)
                .flatMap(activitiesPackage -> activitiesPackage.getData() == null
                        ? Observable.<List<ActivityBean>>empty() : Observable.just(activitiesPackage.getData()));
    }

    public Single<List<NoticeData>> getNoticeBarInfo() {
        return homepageApi.getNoticeBarInfo().map(NoticeBarPackage::getData);
    }

    public Completable reportUserInfo(int category) {
        return homepageApi.reportUserInfo(category);
    }

    public void reportDeliveryPkgUserInfo(String bookId) {
        // Fire-and-forget like upgradeSexInfo: the request runs on the io scheduler, success does
        // nothing and an error is only logged.
        homepageApi.reportDeliveryPkgUserInfo(bookId).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, e -> LogUtils.error(e));
    }
}

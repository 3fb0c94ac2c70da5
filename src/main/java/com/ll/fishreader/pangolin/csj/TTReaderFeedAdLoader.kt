/*
 * Fetches feed ads through the SDK's TTAdNative and wraps them as FeedNativeAd objects in the pool
 * kept by AbstractMutableADLoader. Space ids from the config sit in a queue and are used in
 * rotation, one id per loadAd request. initWithConfigSpaceIds must run first: until it sets the
 * iterator, loadAd sends nothing and returns false. Loaded ads are converted on the IO scheduler
 * and handed to addAllAds, while empty results and errors call wakeWaiters instead.
 */
package com.ll.fishreader.pangolin.csj

import android.support.annotation.Nullable
import android.text.TextUtils
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.ll.fishreader.App
import com.ll.fishreader.pangolin.INativeADLoader
import com.ll.fishreader.pangolin.FeedNativeAd
import com.ll.fishreader.pangolin.config.mutable.AbstractMutableADLoader
import com.ll.fishreader.pangolin.config.mutable.IMutableADLoader
import com.ll.fishreader.stat.ActionStat
import com.ll.fishreader.utils.LogUtils
import com.ll.fishreader.utils.ToastUtils
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

/**
 * 穿山甲信息流广告加载器
 */
@Deprecated(message = "改为View形式载入",
        replaceWith = ReplaceWith("CSJFeedTemplateViewAdLoader"))
class TTReaderFeedAdLoader : AbstractMutableADLoader<FeedNativeAd>(), IMutableADLoader, INativeADLoader {
    private var DEBUG = false

    private val TAG = this.javaClass.simpleName

    private val mTTAdNative: TTAdNative = AdManagerHolder.get().createAdNative(App.getContext())

    /**
     * Pangolin 广告位ID（代码位ID）队列，按顺序轮流加载
     */
    private val spaceIds = LinkedBlockingQueue<String>()
    override fun clearADCache() {
        releaseAll()
    }

    override fun initWithConfigSpaceIds(configSpaceIdList: MutableList<String>) {
        // An empty list is ignored, leaving any earlier ids and iterator in place.
        if (configSpaceIdList.size == 0) {
            return
        }

        // 装载广告位ID
        spaceIds.clear()
        for (item in configSpaceIdList) {
            spaceIds.add(item)
        }

        // A fresh iterator restarts the rotation at the first id, and loading starts at once with
        // freeSlots as the count.
        spaceIdIterator = spaceIds.iterator()
        loadAd(freeSlots)
    }

    override fun onAdDestroy(ad: FeedNativeAd) {
        ad.release()
    }


    override fun shouldLoadAds(loadNum: Int): Boolean {
        return loadAd(loadNum)
    }

    /**
     * Cursor into spaceIds. It stays null until initWithConfigSpaceIds runs, and until then loadAd
     * refuses.
     */
    @Nullable
    private var spaceIdIterator: Iterator<String>? = null

    /**
     * 加载广告
     * @param requestNum 请求数量
     * @return 是否发出了广告加载请求
     */
    @Synchronized
    fun loadAd(requestNum: Int): Boolean {
        if (requestNum <= 0) {
            return false
        }
        if (spaceIdIterator == null || spaceIds.size == 0) {
            wakeWaiters()
            return false
        } else {
            // Wrap around to the head when the rotation ends: with ids [a, b], successive calls
            // use a, b, a, b.
            if (!spaceIdIterator?.hasNext()!!) {
                spaceIdIterator = spaceIds.iterator()
            }
            val spaceId = spaceIdIterator?.next()
            // A blank id is not skipped here. The call fails, and because the iterator has already
            // advanced, the next call uses the following id.
            if (TextUtils.isEmpty(spaceId)) {
                LogUtils.e(TAG, "AdSlot is null!")
                wakeWaiters()
                return false
            }

            val slot = createAdSlot(spaceId, requestNum)

            if (DEBUG) {
                val message = String.format(Locale.getDefault(), "TTReaderFeedAd start loading, posId=%s",
                        slot.codeId)
                Log.i("AdvertisementManager", message)
            }
            // Pangolin广告请求
            mTTAdNative.loadFeedAd(slot, object : TTAdNative.FeedAdListener {
                override fun onFeedAdLoad(list: List<TTFeedAd>?) {
                    if (list == null || list.size <= 0) {
                        wakeWaiters()
                        return
                    }

                    val feedAds = ArrayList<FeedNativeAd>()
                    // Conversion runs on an IO thread, so onFeedAdLoad returns at once. An ad
                    // whose bindTtFeedAd throws is dropped, and the rest are still added.
                    Schedulers.io().scheduleDirect {
                        for (ad in list) {
                            try {
                                feedAds.add(FeedNativeAd().bindTtFeedAd(slot.codeId, ad))
                            } catch (e: Exception) {
                                // 单条广告转换失败时跳过
                            }
                        }
                        addAllAds(feedAds)
                    }

                }

                override fun onError(code: Int, message: String?) {
                    wakeWaiters()
                    if (DEBUG) {
                        ToastUtils.show("穿山甲广告阅读广告加载失败，error ： $code, errorMessage : $message")
                    }
                }

            })

            // true means a request was sent, not that ads arrived. Results land later through the
            // listener.
            return true
        }
    }

    override fun getAdLoaderNum(): Int {
        // Counts configured space ids, not pooled ads.
        return spaceIds.size
    }

    override fun getNativeAd(): FeedNativeAd? {
        // An empty pool yields null and reports an ActionStat event with error_type nodata.
        val ad = takeAd()
        if (ad == null) {
            ActionStat
                    .create("ggtcsn")
                    .put("ad_type", "source_csj")
                    .put("error_type", "nodata")
                    .report()
        }
        return ad
    }

    override fun getMaxPoolSize(): Int {
        return 2
    }

    /**
     * 创建广告请求参数AdSlot
     *
     * @param configSpaceId：后台申请的线上广告位ID
     * @param adNum：请求广告的数量 **/
    fun createAdSlot(configSpaceId: String?, adNum: Int): AdSlot {

        // Requests 592x333 images, deep links allowed, adNum ads, an empty user id and orientation
        // 1, all passed straight to the SDK builder.
        return AdSlot.Builder()
                .setCodeId(configSpaceId)//广告位ID
                .setImageAcceptedSize(592, 333)//期望图片的宽高
                .setSupportDeepLink(true)
                .setAdCount(adNum)//请求广告数量
                .setUserID("")//用户id
                .setOrientation(1)//期望视频的播放方向
                .build()

    }

}

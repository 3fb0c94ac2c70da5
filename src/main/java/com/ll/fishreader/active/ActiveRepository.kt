/*
 * Builds an activity banner and notice lists for two channels. requestActiveInfo first tries to
 * send a continue-reading banner for the last reading record's book to persistence. It then takes
 * notices from JSON stored in SharedPrefs or, when that key is absent, from the remote notice bar.
 * The remote result is stored before use. Notices are kept in the static localCache, which
 * getLocalNotices returns, and clearNoticeData empties both the cache and the stored key.
 */
package com.ll.fishreader.active

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ll.fishreader.model.local.CollBookManager
import com.ll.fishreader.modulation.model.remote.ModulationRepository
import com.ll.fishreader.utils.LogUtils
import com.ll.fishreader.utils.SharedPrefs
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

class ActiveRepository private constructor() {

    companion object {
        @JvmStatic
        val instance: ActiveRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActiveRepository() }

        private const val PREF_KEY_LOCAL_NOTICE = "LocalNotice"
        private const val TAG = "ActiveRepository"

        @JvmStatic
        var localCache: List<NoticeData>? = null

        @JvmStatic
        fun getLocalNotices(): List<NoticeData>? = localCache

        @JvmStatic
        fun clearNoticeData() {
            localCache = null
            SharedPrefs.getInstance().remove(PREF_KEY_LOCAL_NOTICE)
        }
    }

    suspend fun requestActiveInfo(
        persistence: SendChannel<ActiveInfo>,
        extra: SendChannel<List<NoticeData>>
    ) = coroutineScope {
        // Set once the reading-record banner is sent, so send skips the type-1 notice and the
        // record takes priority.
        var sent = false
        val lastBook = CollBookManager.getInstance().lastBookRecord
        lastBook?.let { r ->
            val collBook = CollBookManager.getInstance().getCollBook(r.bookId)
            collBook?.let {
                persistence.send(
                    ActiveInfo(
                        it.title,
                        r.brief,
                        "fishreader://openbook?bookid=${it.id}&addshelf=0",
                        it.cover,
                        "继续阅读"
                    )
                )
                sent = true
            }
        }

        // Without a reading record the first type-1 notice is sent; notices whose popTime is not "0" are cached.
        fun send(list: List<NoticeData>) {
            runBlocking {
                if (!sent) {
                    list.firstOrNull { it.noticeType == 1.toByte() }?.let { data ->
                        persistence.send(ActiveInfo(data.title, data.brief, data.actionUrl, data.imageUrl))
                    }
                }
                // Example: popTime values "0", "5" and null keep the last two, since
                // TextUtils.equals(null, "0") is false.
                localCache = list.filter { !TextUtils.equals(it.popTime, "0") }
            }
        }

        if (SharedPrefs.getInstance().contains(PREF_KEY_LOCAL_NOTICE)) {
            val list: List<NoticeData> = Gson().fromJson(
                SharedPrefs.getInstance().getString(PREF_KEY_LOCAL_NOTICE),
                object : TypeToken<List<NoticeData>>() {
                }.type
            )
            send(list)
        } else {
            ModulationRepository.getInstance().noticeBarInfo.subscribe({
                // Stored first, so later calls read this JSON and skip the remote call until
                // clearNoticeData removes it.
                SharedPrefs.getInstance().putString(PREF_KEY_LOCAL_NOTICE, Gson().toJson(it))

                // extra gets only notices that are not type 1 and have popTime "0", which send
                // leaves out of localCache.
                runBlocking { extra.send(it.filter { it.noticeType != 1.toByte() && TextUtils.equals(it.popTime, "0") }) }
                send(it)
            }, { LogUtils.e(TAG, it.message) })
        }
        // Closed once all is sent, so a receiver waiting for what never comes is let go.
        persistence.close()
        extra.close()
    }

}

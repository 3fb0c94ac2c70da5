/*
 * Keeps a foreground service alive with one ongoing custom notification that shows either an
 * app-wide promotion or the book currently being read. onStartCommand promotes the service, then a
 * coroutine asks ActiveRepository for data over two unbuffered channels: one ActiveInfo fills the
 * persistent notification, and a list of NoticeData is handed to ActiveNotifier as separate
 * notices. Bound readers push the open book through ActiveBinder, which marks activeInfo as
 * reading so later repository data cannot overwrite it. Unbinding clears that mark. Every change
 * funnels into updateNotification, which rebuilds the RemoteViews from the shared activeInfo and
 * reposts the same notificationId.
 */
package com.ll.fishreader.active

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.app.ServiceCompat
import android.text.TextUtils
import android.widget.RemoteViews

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.NotificationTarget
import com.ll.fishreader.UrlRouter
import com.ll.fishreader.push.service.NotificationEventService
import com.ll.fishreader.utils.DensityUtils
import com.ll.fishreader.utils.DeviceUtils
import com.ll.fishreader.utils.LogUtils
import com.ll.paofureader.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

class ActiveService : Service() {

    private lateinit var notificationManager: NotificationManagerCompat
    private lateinit var remoteViews: RemoteViews
    private lateinit var activeNotification: Notification
    private var foreground: Boolean = false
    private val notificationId = 200
    private lateinit var cornerTransformation: RoundedCornersTransformation
    /**
     * Shared display state read by updateNotification and written by onCreate, the repository
     * result, the binder and onUnbind; it starts with a default message and the open-app route.
     */
    val activeInfo = ActiveInfo(defaultMessage = "你有一本免费小说未读>>", defaultUrl = UrlRouter.OPEN_APP)
    /**
     * Ensures the "show" event is reported once per service instance, on the first successful
     * repost.
     */
    private var notifyFirst = true
    /**
     * Main-thread scope that owns the repository request and both receivers, so cancelling it in
     * onDestroy stops them together.
     */
    private val scope = MainScope()

    override fun onCreate() {
        super.onCreate()
        notificationManager = NotificationManagerCompat.from(this)
        remoteViews = RemoteViews(packageName, R.layout.notification_keep_read)
        cornerTransformation = RoundedCornersTransformation(this, DensityUtils.dp2px(2F), 0)
        val notificationBuilder =
            NotificationCompat.Builder(this, CHANNEL)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setShowWhen(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSound(null)
        // The RemoteViews object is kept in a field and mutated later, so reposting this same
        // Notification picks up the new texts, image and click intent.
        activeNotification = notificationBuilder.setContent(remoteViews).build()
        // From Android O a notification needs an existing channel; this creates it with sound,
        // vibration and lights turned off to match the builder.
        if (DeviceUtils.isOreoOrAbove()) {
            val notificationChannel = NotificationChannel(
                CHANNEL,
                "持续阅读",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.setSound(null, null)
            notificationChannel.enableVibration(false)
            notificationChannel.enableLights(false)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                notificationChannel
            )
        }
        activeInfo.title = getString(R.string.app_name)
        // The word of a notice's button; the reading entries bring their own.
        activeInfo.buttonText = getString(R.string.active_notice_button)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return ActiveBinder()
    }

    /**
     * Returning true makes the system call onRebind instead of onBind on the next bind; the
     * reading state is dropped here so repository data may replace it again.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        activeInfo.isReading = false
        activeInfo.buttonText = "继续阅读"
        updateNotification(notificationId, true)
        return true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        foreground = true
        // Passes update=false because startForeground below posts the notification itself; the
        // views are still filled first so that first post shows the texts.
        updateNotification(notificationId, false)
        try {
            startForeground(notificationId, activeNotification)
        } catch (e: Exception) {
            // If the service cannot become foreground it stops, and no data is requested.
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        scope.launch {
            // Both channels are unbuffered, so each send in the repository suspends until the
            // matching receiver below takes the value; because both receivers run concurrently,
            // the order of the sends does not matter.
            val persistence = Channel<ActiveInfo>()
            val extra = Channel<List<NoticeData>>()
            launch(Dispatchers.IO) { ActiveRepository.instance.requestActiveInfo(persistence, extra) }
            receivePersistence(this, persistence)
            receiveExtra(this, extra)
        }
        // With the constants 3 and 1, the bitwise or gives 3, the same value as
        // START_REDELIVER_INTENT.
        return START_REDELIVER_INTENT or START_STICKY
    }

    /**
     * A closed channel yields null through receiveCatching; the notification is still refreshed
     * then, using the current activeInfo.
     */
    private fun receivePersistence(scope: CoroutineScope, channel: ReceiveChannel<ActiveInfo>) =
        scope.launch {
            // Received info is applied only while no book is being read
            val info = channel.receiveCatching().getOrNull()
            if (info != null && !activeInfo.isReading) {
                activeInfo.copyFrom(info)
            }
            updateNotification(notificationId, true)
        }

    private fun receiveExtra(
        scope: CoroutineScope,
        channel: ReceiveChannel<List<NoticeData>>
    ) = scope.launch {
        // A closed channel ends this coroutine without showing anything; otherwise each item
        // becomes its own notice.
        val infoList = channel.receiveCatching().getOrNull() ?: return@launch
        infoList.forEach { ActiveNotifier.notifyNoticeData(this@ActiveService, it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        foreground = false
        // Cancelling the scope also cancels the IO child coroutine and any receiver still waiting
        // on a channel.
        scope.cancel()
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }

    /**
     * The notification is touched only after onStartCommand has set foreground; a bound-only
     * service skips every refresh. When update is false the views are changed but nothing is
     * posted here.
     */
    private fun updateNotification(notificationId: Int, update: Boolean) {
        if (activeNotification != null && foreground) {
            remoteViews.setTextViewText(R.id.notification_title, activeInfo.title)
            remoteViews.setTextViewText(R.id.notification_message, activeInfo.content)
            remoteViews.setTextViewText(R.id.notification_button, activeInfo.buttonText)
            // The cover size is capped in pixels: if dp2px(40F) returns 120, the width is 80, and
            // the height is likewise capped at 112.
            val width = Math.min(DensityUtils.dp2px(40F), 80)
            val height = Math.min(DensityUtils.dp2px(56F), 112)
            val target = object : NotificationTarget(
                this,
                remoteViews,
                R.id.notification_cover,
                width,
                height,
                activeNotification,
                notificationId
            ) {
                // Glide's NotificationTarget applies the bitmap and reposts the notification
                // itself; any exception from that is logged so a late image cannot crash the
                // service.
                override fun onResourceReady(bitmap: Bitmap?, e: GlideAnimation<in Bitmap>?) {
                    try {
                        super.onResourceReady(bitmap, e)
                    } catch (e: Exception) {
                        LogUtils.error(e.message)
                    }
                }

                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    super.onLoadFailed(e, errorDrawable)
                    remoteViews.setImageViewResource(
                        R.id.notification_cover,
                        R.drawable.ic_book_load_error
                    )
                    // After a failed load the error image is set by hand, and it is reposted only
                    // for callers that asked for an update.
                    if (update) {
                        try {
                            notificationManager.notify(notificationId, activeNotification)
                        } catch (e: Exception) {
                            LogUtils.error(e.message)
                        }
                    }
                }
            }
            // With no image URL the launcher icon is shown; the Glide load is asynchronous, so the
            // cover may change after the post below.
            if (TextUtils.isEmpty(activeInfo.imageUrl)) {
                remoteViews.setImageViewResource(
                    R.id.notification_cover,
                    R.drawable.ic_launcher
                )
            } else {
                Glide.with(this)
                    .load(activeInfo.imageUrl)
                    .asBitmap()
                    .transform(cornerTransformation)
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_book_load_error)
                    .into(
                        target
                    )
            }
            // An empty URL or the open-app route opens the launcher activity; any other URL is
            // opened as a VIEW intent tagged with the channel, type 1 and a click action.
            val intent: Intent? =
                if (TextUtils.isEmpty(activeInfo.url) || TextUtils.equals(
                        activeInfo.url,
                        UrlRouter.OPEN_APP
                    )
                ) {
                    packageManager.getLaunchIntentForPackage(packageName)
                } else {
                    Intent(Intent.ACTION_VIEW, Uri.parse(activeInfo.url))
                        .apply {
                            putExtra("from", CHANNEL)
                            putExtra("type", 1)
                            putExtra("action", "click")
                            putExtra(Intent.EXTRA_TITLE, activeInfo.title)
                        }
                }
            intent?.let {
                // The request code is fixed and FLAG_UPDATE_CURRENT is set, so every refresh
                // replaces the extras of the one pending intent rather than adding a new one.
                val pendingIntent =
                    PendingIntent.getActivity(
                        this,
                        REQUEST_CODE,
                        it,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                remoteViews.setOnClickPendingIntent(R.id.notification_cl, pendingIntent)
            }
            if (update) {
                try {
                    notificationManager.notify(notificationId, activeNotification)
                    if (notifyFirst) {
                        notifyFirst = false
                        NotificationEventService.reportEvent("show", CHANNEL, 1, activeInfo.title)
                    }
                } catch (e: Exception) {
                    LogUtils.error(e.message)
                }
            }
        }
    }

    inner class ActiveBinder : Binder() {

        fun getService(): ActiveService = this@ActiveService

        fun update(bookId: String, title: String, content: String?, imageUrl: String?) {
            // A repeat call for the book already shown is ignored, but only when title and content
            // both match; a new image URL alone does not trigger a refresh.
            if (activeInfo.isReading
                && TextUtils.equals(activeInfo.title, title)
                && TextUtils.equals(activeInfo.content, content)
            ) {
                return
            }
            activeInfo.title = title
            activeInfo.content = content
            activeInfo.imageUrl = imageUrl
            // Clicking while reading routes to the book through the app's own URL scheme, with
            // addshelf=0 as part of the URL.
            activeInfo.url = "fishreader://openbook?bookid=$bookId&addshelf=0"
            activeInfo.buttonText = "正在阅读"
            // Setting isReading blocks receivePersistence from replacing these values until
            // onUnbind clears the flag.
            activeInfo.isReading = true
            updateNotification(notificationId, true)
        }

        /**
         * The reader's name for update: the chapter title is the text, the cover stays.
         */
        fun updateBookInfo(bookId: String, title: String, chapterTitle: String?, author: String?) {
            update(bookId, title, chapterTitle, activeInfo.imageUrl)
        }
    }

    companion object {

        @JvmStatic
        fun startService(context: Context) {
            // Any exception from starting the service is swallowed, so the caller gets no sign of
            // failure.
            try {
                context.startService(Intent(context, ActiveService::class.java))
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        fun stopService(context: Context) {
            context.stopService(Intent(context, ActiveService::class.java))
        }

        @JvmStatic
        fun bindService(context: Context, conn: ServiceConnection) {
            // BIND_AUTO_CREATE creates the service when needed, but onStartCommand does not run
            // from binding, so the notification stays hidden unless startService was also called.
            context.bindService(Intent(context, ActiveService::class.java), conn, BIND_AUTO_CREATE)
        }

        @JvmStatic
        fun unbindService(context: Context, conn: ServiceConnection) {
            context.unbindService(conn)
        }

        private const val REQUEST_CODE = 0b1000101
        private const val CHANNEL = "Active"
    }
}

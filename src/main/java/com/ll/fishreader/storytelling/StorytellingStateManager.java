/*
 * Singleton that runs audio storytelling playback and tracks which screen shows it. play() resets
 * on a book change, initializes the player SDK until it first succeeds, hands the activity to the
 * current state, then starts and binds PlayerService, takes a wake lock and registers for media
 * buttons. The bound binder gets this object as its callback, and its reports are relayed to the
 * one registered PlaybackListener; a chapter start is also saved as a reading record and posted as
 * an event. Activity lifecycle calls go to the current StorytellingState, which replaces itself
 * through setState. stop() undoes play(), and MusicIntentReceiver reads the binder and play state
 * from the singleton to handle headset keys.
 */
package com.ll.fishreader.storytelling;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import com.ll.fishreader.App;
import com.ll.fishreader.EventCenter;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.storytelling.activity.FloatingPlayerWindow;
import com.ll.fishreader.storytelling.activity.StorytellingSdkActivity;
import com.ll.fishreader.storytelling.event.ChapterPlayEvent;
import com.ll.fishreader.storytelling.player.PlayerSdk;
import com.ll.fishreader.storytelling.service.PlayerService;
import com.ll.fishreader.storytelling.service.speed.Speed;
import com.ll.fishreader.storytelling.status.PlayerStatus;
import com.ll.fishreader.storytelling.status.PlayerStatusStore;
import com.ll.fishreader.widget.page.TxtChapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 状态管理单例，记录播放界面与悬浮窗状态，并管理播放服务
 */
public class StorytellingStateManager implements PlayerStatus.Host, PlayerService.PlayerCallback {
    private static final String TAG = "StorytellingStateManager";
    /**
     * Created lazily on the first getInstance call.
     */
    private static StorytellingStateManager instance;
    private CollBookBean book;            // 当前书籍
    /**
     * A failed PlayerSdk.init leaves this false, so the next play tries init again.
     */
    private boolean initialized = false;  // 初始化完成标记，只有初始化成功后才会要修改为true
    /**
     * Starts as IdleState; the states replace it through setState inside their own callbacks.
     */
    private StorytellingState state = new IdleState();

    /**
     * 播放状态
     */
    private int playState = -1;
    /**
     * 播放控制binder
     */
    private PlayerService.PlayerBinder playerBinder;
    /**
     * Obtained in play and used by stop; stop only touches it when mediaReceiverName is set, and
     * play sets both together.
     */
    private AudioManager audioManager;
    /**
     * Non-null only between play and stop, so it also marks that the media-button receiver is
     * registered.
     */
    ComponentName mediaReceiverName;
    /**
     * Built once by createServiceConnection and cleared in stop; while it is set,
     * bindPlayerService will not bind again.
     */
    private ServiceConnection serviceConnection;
    /**
     * addListener clears this before adding, so it holds at most one listener; stop empties it.
     */
    private List<PlaybackListener> listeners = new ArrayList<>();
    private PlayerStatusStore stateStore = new PlayerStatusStore(this);   // 电台播放状态存储
    private PowerManager.WakeLock wakeLock;                           // 休眠锁

    private StorytellingStateManager() {
    }

    public static StorytellingStateManager getInstance() {
        if (instance == null) {
            instance = new StorytellingStateManager();
        }
        return instance;
    }

    /**
     * 电台播放状态设置，同时回调告知外界
     *
     * @param status 状态
     */
    public void setPlayerState(PlayerStatus status) {
        // The status is stored before listeners are told, so a listener that calls getPlayerState
        // sees the new value.
        stateStore.setStatus(status);

        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onPlayerStateChanged(status);
            }
        }
    }

    /**
     * 获取电台播放状态
     *
     * @return 状态
     */
    public PlayerStatus getPlayerState() {
        return stateStore.getStatus();
    }


    /**
     * 对外回调播放进度
     *
     * @param progress 播放进度
     */
    @Override
    public void onProgress(long progress) {
        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onProgress(progress);
            }
        }
    }

    /**
     * Relays a speed change to the registered listener.
     */
    public void onSpeedChanged(Speed speed) {
        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onSpeedChanged(speed);
            }
        }
    }

    /**
     * 获取播放控制binder
     */
    public PlayerService.PlayerBinder getPlayerBinder() {
        return playerBinder;
    }

    /**
     * 创建PlayerService的binder回调函数
     *
     * @param position 播放位置
     * @param bookId   书籍ID
     */
    public ServiceConnection createServiceConnection(final int position,
                                                     final List<TxtChapter> chapters, final String bookId) {
        // An existing connection is reused, so the position, chapters and bookId it captured come
        // from the first call after the last stop; arguments of later calls are ignored until stop
        // clears it.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The callback is set before preparePlaylist so any report the binder makes
                    // while preparing the playlist reaches this manager.
                    playerBinder = (PlayerService.PlayerBinder) service;
                    //设置状态回调
                    playerBinder.setCallback(StorytellingStateManager.this);

                    //传入播放列表
                    playerBinder.preparePlaylist(position, bookId, chapters);

                    // Listeners hear onReady only after the playlist is handed over, so a listener
                    // can drive the binder straight away.
                    if (listeners != null) {
                        for (PlaybackListener listener : listeners) {
                            listener.onReady();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only the binder is dropped; serviceConnection stays set, so
                    // bindPlayerService will not rebind until stop clears it.
                    playerBinder = null;
                    Log.e(StorytellingStateManager.class.getSimpleName(), "onServiceDisconnected:");
                }
            };
        }
        return serviceConnection;
    }

    /**
     * Only assigns; onEnter is not called on the new state, which first acts on the next play or
     * activity event.
     */
    public void setState(StorytellingState state) {
        this.state = state;
    }

    public StorytellingState getState() {
        return state;
    }

    /**
     * Receiver of the playback events this manager relays; addListener keeps one at a time.
     */
    public interface PlaybackListener {
        void onPlayStateChanged(final int play, List<TxtChapter> chapters, int position, int chapterIndex);

        void onReady();

        void onStatus(int value);

        void onProgress(long progress);

        void onPlayerStateChanged(PlayerStatus status);

        void onSpeedChanged(Speed speed);
    }

    /**
     * 开始播放
     * <p>
     * 调用该函数后，如果当前Activity不是全屏播放界面，会自动跳转到全屏播放界面（可手动关闭）
     *
     * @param position   播放位置
     * @param resetIfChanged 为true且当前没有书籍时，立即重置播放器
     */
    public void play(@NonNull Activity activity,
                     CollBookBean book,
                     int position,
                     final List<TxtChapter> chapters,
                     final String bookId,
                     boolean resetIfChanged) {
        // A null book is ignored and the current playback is left as it is.
        if (book == null) {
            return;
        }

        // 根据重置标记与切换书籍的情况作出不同处理
        if (resetIfChanged && (this.book == null || this.book.getId() == null)) {
            // 重置且当前没有书籍,立即停止
            stop();
        } else if (this.book != null && !this.book.getId().equals(book.getId())) {
            // 书籍变化则重置状态
            stop();
        }
        // Assigned only after the checks above, because they compare against the previous book and
        // stop does not clear it. Example: playing book B while book A is loaded calls stop, which
        // drops the binder and connection, so bindPlayerService below binds afresh with B's
        // chapters; playing A again skips the reset and keeps the running playlist.
        this.book = book;

        // On failure the SDK activity is shown and no state change, service, wake lock or
        // media-button registration is set up.
        if (!initialized) {
            try {
                PlayerSdk.init();  // 初始化播放器
            } catch (Exception e) {
                // 出异常表示初始化失败，此时跳转到电台播放过度界面
                StorytellingSdkActivity.start(activity);
                return;
            }
            initialized = true;
        }

        // From IdleState or PopupState this opens the operation activity and moves to
        // ActivityBoundState; ActivityBoundState does nothing here.
        state.onEnter(activity);
        // Binds only when no binding exists, so a repeat play of the same book keeps the current
        // playlist and position.
        bindPlayerService(position, chapters, bookId);//播放启动

        //为当前音频设置休眠锁
        acquireWakeLock();

        this.audioManager = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Media-button broadcasts are routed to MusicIntentReceiver; stop unregisters using the
        // name stored here.
        this.mediaReceiverName = new ComponentName(App.getAppContext().getPackageName(), StorytellingStateManager.MusicIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaReceiverName);
    }

    /**
     * 设置CPU唤醒，这样锁屏后可以继续播放
     */
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) App.getAppContext().getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so audio continues. A
        // lock from an earlier play is released first.
        releaseWakeLock();
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.ll.paofureader:player_lock");

        // Not reference counted, so a single release frees the lock however many times it was
        // acquired.
        this.wakeLock.setReferenceCounted(false);

        // Taken with no timeout; it is held until releaseWakeLock runs from stop or from the next
        // play.
        this.wakeLock.acquire();
    }

    private void releaseWakeLock() {
        // Only a held lock is released and cleared; a lock that is no longer held keeps its
        // reference until acquireWakeLock replaces it.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    /**
     * The activity coming forward goes to the state's onExit, which may swap the floating window,
     * bind to the operation activity, or stop playback.
     */
    public void onActivityEnter(Activity activity) {
        state.onExit(activity);
    }

    /**
     * The leaving activity goes to onPause; of the three states, only PopupState acts on it, by
     * dismissing its window.
     */
    public void onActivityExit(Activity activity) {
        state.onPause(activity);
    }

    /**
     * Tears down in this order: release the player and stop the service, let the state dismiss its
     * window or finish its activity and return to IdleState, then clear listeners, unbind, reset
     * the status and drop the wake lock and media-button receiver. With nothing bound the service
     * steps are skipped but onStop still runs.
     */
    public void stop() {
        if (this.playerBinder != null) {
            this.playerBinder.release();
            this.playerBinder = null;

            // 创建服务意图
            Intent serviceIntent = new Intent(App.getAppContext(), PlayerService.class);
            //停止service
            App.getAppContext().stopService(serviceIntent);
        }
        // ActivityBoundState and PopupState move to IdleState here; IdleState's onStop does
        // nothing.
        this.state.onStop();

        // Back to the value used before any play state is reported.
        this.playState = -1;
        if (listeners != null) {
            // A listener registered before stop gets no further events until it is added again.
            listeners.clear();
        }
        if (serviceConnection != null) {
            App.getAppContext().unbindService(serviceConnection);
            serviceConnection = null;
        }
        stateStore.setStatus(null);
        releaseWakeLock();


        // The name doubles as a registered flag, so a second stop does not unregister again.
        if (this.mediaReceiverName != null) {
            this.audioManager.unregisterMediaButtonEventReceiver(this.mediaReceiverName);
            this.mediaReceiverName = null;
        }
    }

    /**
     * 绑定播放服务
     */
    private void bindPlayerService(int position, List<TxtChapter> chapters, String bookId) {
        // Both null means no binding at all; a connection without a binder, still connecting or
        // after a disconnect, also blocks a second bind.
        if (playerBinder == null && serviceConnection == null) {
            Intent serviceIntent = new Intent(App.getAppContext(), PlayerService.class);

            // 启动播放服务
            App.getAppContext().startService(serviceIntent);

            // 绑定播放服务，绑定成功后传入播放列表
            App.getAppContext().bindService(serviceIntent, StorytellingStateManager.getInstance()
                    .createServiceConnection(position, chapters, bookId), Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Replaces any earlier listener, so only the most recent caller is notified.
     */
    public void addListener(PlaybackListener listener) {
        if (listeners == null) {
            return;
        }

        listeners.clear();
        listeners.add(listener);
    }

    public void removeListener(PlaybackListener listener) {
        if (listeners == null) {
            return;
        }

        listeners.remove(listener);
    }

    public FloatingPlayerWindow createFloatingWindow(Activity activity) {
        return new FloatingPlayerWindow(activity);
    }

    @Override
    public void onPlayStateChanged(int playState, final List<TxtChapter> chapters, int position, int chapterIndex) {
        // Stored so the headset receiver can choose between resume, pause and start.
        this.playState = playState;

        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onPlayStateChanged(playState, chapters, position, chapterIndex);
            }
        }

        // Only STATE_CHAPTER_START saves a record of type 1 and posts a ChapterPlayEvent.
        // position, not chapterIndex, is used as the chapter.
        if (playState == PlayerService.STATE_CHAPTER_START) {
            if (book != null) {
                // The record points at the start of the chapter, with start and page positions 0.
                BookRecord record = new BookRecord();
                record.setBookId(book.getId());
                record.setStartPos(0);
                record.setChapter(position);
                record.setPagePos(0);
                record.setType(1);
                CollBookManager.getInstance().saveBookRecord(record);
                ChapterPlayEvent event = new ChapterPlayEvent();
                event.chapterIndex = position;
                event.bookId = book.getId();

                EventCenter.getInstance().post(event);
            }
        }
    }

    @Override
    public void onStatusChanged(int status) {
        // 状态码回调
        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onStatus(status);
            }
        }
    }

    @Override
    public boolean isStateActive() {
        return stateStore.isActive();
    }

    public CollBookBean getBook() {
        return book;
    }

    /**
     * 监听耳机多媒体按键以回调以控制播放暂停恢复等
     */
    public static class MusicIntentReceiver extends BroadcastReceiver {
        /**
         * Static so the count carries over between broadcasts even if the receiver object is
         * recreated.
         */
        private static AtomicInteger clickCount = new AtomicInteger();
        /**
         * Shared timer whose thread runs MediaClickTask one second after the first press of a
         * burst.
         */
        private static Timer timer = new Timer();
        /**
         * Timer tasks run off the main thread, so their binder calls are posted through this
         * handler.
         */
        Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the singleton's fields directly; with no bound player, every key is ignored.
            PlayerService.PlayerBinder playerBinder = StorytellingStateManager.getInstance().playerBinder;
            final int playState = StorytellingStateManager.getInstance().playState;
            if (playerBinder == null) {
                return;
            }
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                if (intent.getExtras() == null) {
                    return;
                }
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                if (keyEvent == null) {
                    return;
                }
                // Only key-down is handled, so a press and its release count once.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return;
                }
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        // 统计耳机键连击次数，一秒后判断是否为双击或三击
                        if (clickCount.getAndIncrement() == 0) {
                            // Only the first press of a burst schedules the task; later presses
                            // within that second just raise the count. Example: two presses leave
                            // 2 when the task runs, which means next chapter.
                            MediaClickTask task = new MediaClickTask();
                            timer.schedule(task, 1000);
                        }
                        return;
                    // Break rather than return leads to the toggle below.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        // Stop and pause both pause the player, leaving the service bound.
                        playerBinder.pause();
                        return;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        playerBinder.resume();
                        return;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        playerBinder.next();
                        return;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        playerBinder.previous();
                        return;
                    // Other keys are ignored.
                    default:
                        return;
                }
                togglePlay(playerBinder, playState);
            }
        }

        /**
         * A play state matching none of the three constants changes nothing.
         */
        private static void togglePlay(PlayerService.PlayerBinder playerBinder, int playState) {
                // 按当前播放状态切换播放与暂停
                if (playState == PlayerService.STATE_PAUSED) {
                    playerBinder.resume();
                } else if (playState == PlayerService.STATE_PLAYING) {
                    playerBinder.pause();
                } else if (playState == PlayerService.STATE_READY) {
                    playerBinder.start();
                }
        }

        /**
         * 双击切到下一章，三击切到上一章
         */
        class MediaClickTask extends TimerTask {
            /**
             * Runs once per burst on the timer thread, one second after the first press, and
             * resets the count so the next press starts a new burst.
             */
            @Override
            public void run() {
                try {
                    // compareAndSet resets only on an exact match. A count above 3 falls to the
                    // else branch and is cleared.
                    if (clickCount.compareAndSet(2, 0)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // stop() may have cleared the binder since the presses
                                PlayerService.PlayerBinder playerBinder = StorytellingStateManager.getInstance().playerBinder;
                                if (playerBinder != null) {
                                    playerBinder.next();
                                }
                            }
                        });
                    } else if (clickCount.compareAndSet(3, 0)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // stop() may have cleared the binder since the presses
                                PlayerService.PlayerBinder playerBinder = StorytellingStateManager.getInstance().playerBinder;
                                if (playerBinder != null) {
                                    playerBinder.previous();
                                }
                            }
                        });
                    } else if (clickCount.compareAndSet(1, 0)) {
                        // A single press toggles play and pause.
                        mainHandler.post(() -> togglePlay(StorytellingStateManager.getInstance().playerBinder,
                                StorytellingStateManager.getInstance().playState));
                    } else {
                        // Example: four quick presses match none of 2, 3 or 1, so nothing is sent
                        // to the player and the next press starts a fresh burst.
                        clickCount.set(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}

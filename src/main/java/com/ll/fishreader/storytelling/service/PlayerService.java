/*
 * Bound service whose binder holds the playlist, the current position and the play state, and
 * reports each change to a single callback. preparePlaylist is where playback begins: until it is
 * called the list is empty, so start, next and previous do nothing. After it, next and previous
 * move the position, pause and resume switch the state, and release stops the service.
 */
package com.ll.fishreader.storytelling.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ll.fishreader.storytelling.player.PlayerSdk;
import com.ll.fishreader.widget.page.TxtChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a book's chapters aloud through the read-aloud engine (a silent stand-in here, see
 * PlayerSdk) and tells its callback. Play states: 0 ready, 1 a chapter starts, 2 playing,
 * 3 paused.
 */
public class PlayerService extends Service {
    public static final int STATE_READY = 0;
    public static final int STATE_CHAPTER_START = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    /** Status code: the engine is not ready or there is nothing to play. */
    public static final int STATUS_ERROR = -1;

    /**
     * One binder per service instance is returned to every bind, so all bound clients share the
     * same playlist and state.
     */
    private final PlayerBinder binder = new PlayerBinder();

    public interface PlayerCallback {
        void onProgress(long progress);

        void onPlayStateChanged(int playState, List<TxtChapter> chapters, int position, int chapterIndex);

        void onStatusChanged(int status);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class PlayerBinder extends Binder {
        private PlayerCallback callback;
        private List<TxtChapter> chapters = new ArrayList<>();
        private int position;
        private int playState = STATE_READY;

        public void setCallback(PlayerCallback callback) {
            this.callback = callback;
        }

        /**
         * Takes the book's chapters and starts playing at position.
         */
        public void preparePlaylist(int position, String bookId, List<TxtChapter> chapters) {
            // The list and position are replaced before the check, so a call that fails still
            // discards the earlier playlist.
            this.chapters = chapters != null ? chapters : new ArrayList<>();
            this.position = position;
            // If the engine is not ready or the position is out of range (for example, position 3
            // with 3 chapters), the callback gets STATUS_ERROR and no play state is set.
            if (!PlayerSdk.isReady() || position < 0 || position >= this.chapters.size()) {
                if (callback != null) {
                    callback.onStatusChanged(STATUS_ERROR);
                }
                return;
            }
            setPlayState(STATE_READY);
            start();
        }

        public void start() {
            if (position < 0 || position >= chapters.size()) {
                return;
            }
            // Each start reports two states in a row, chapter start and then playing, followed by
            // progress 0.
            setPlayState(STATE_CHAPTER_START);
            setPlayState(STATE_PLAYING);
            if (callback != null) {
                callback.onProgress(0);
            }
        }

        public void pause() {
            if (playState == STATE_PLAYING) {
                setPlayState(STATE_PAUSED);
            }
        }

        public void resume() {
            if (playState == STATE_PAUSED) {
                setPlayState(STATE_PLAYING);
            }
        }

        public void next() {
            // With 3 chapters at position 2, next does nothing; likewise previous does nothing at
            // position 0.
            if (position + 1 < chapters.size()) {
                position++;
                start();
            }
        }

        public void previous() {
            if (position > 0) {
                position--;
                start();
            }
        }

        public void release() {
            // Resets the state without telling the callback, and clears the callback before the
            // service stops itself.
            playState = STATE_READY;
            callback = null;
            stopSelf();
        }

        private void setPlayState(int state) {
            playState = state;
            if (callback != null) {
                // chapters.get(position) needs a valid position; start and preparePlaylist check
                // the range before calling here. The last argument is that chapter's own
                // getPosition value.
                callback.onPlayStateChanged(state, chapters, position, chapters.get(position).getPosition());
            }
        }
    }
}

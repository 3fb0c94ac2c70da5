/*
 * Builds the player screen in code and keeps it in step with StorytellingStateManager. onCreate
 * lays out the book title, the chapter label and four buttons, then registers the screen as a
 * playback listener; onDestroy removes it. Previous, play/pause and next act on the manager's
 * PlayerBinder. State changes come back through onPlayStateChanged, which updates the chapter
 * label, the middle button's text and the play state that button reads.
 */
package com.ll.fishreader.storytelling.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.storytelling.StorytellingStateManager;
import com.ll.fishreader.storytelling.service.PlayerService;
import com.ll.fishreader.storytelling.service.speed.Speed;
import com.ll.fishreader.storytelling.status.PlayerStatus;
import com.ll.fishreader.widget.page.TxtChapter;
import com.ll.paofureader.R;

import java.util.List;

/**
 * The full-screen read-aloud player: the book, the chapter playing, and its controls.
 */
public class StorytellingOperationActivity extends AppCompatActivity implements StorytellingStateManager.PlaybackListener {
    private TextView chapterTv;
    private Button playBtn;
    /**
     * Stays -1 until the first state arrives. Any value other than playing makes the middle button
     * call resume, which the binder ignores unless it is paused.
     */
    private int playState = -1;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, StorytellingOperationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StorytellingStateManager manager = StorytellingStateManager.getInstance();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView titleTv = new TextView(this);
        titleTv.setText(manager.getBook() != null ? manager.getBook().getTitle() : null);
        chapterTv = new TextView(this);
        root.addView(titleTv);
        root.addView(chapterTv);
        root.addView(button(R.string.storytelling_previous, () -> binderCall(-1)));
        playBtn = button(R.string.storytelling_pause, () -> binderCall(0));
        root.addView(playBtn);
        root.addView(button(R.string.storytelling_next, () -> binderCall(1)));
        // Stop calls the manager directly instead of going through binderCall, so it does not
        // depend on a binder being present.
        root.addView(button(R.string.storytelling_stop, manager::stop));
        setContentView(root);
        manager.addListener(this);
        manager.onActivityEnter(this);
    }

    private Button button(int text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    /**
     * The sign of direction picks the control: below 0 is previous, above 0 is next, and 0 pauses
     * when playing and resumes otherwise. With no binder the tap does nothing.
     */
    private void binderCall(int direction) {
        PlayerService.PlayerBinder binder = StorytellingStateManager.getInstance().getPlayerBinder();
        if (binder == null) {
            return;
        }
        if (direction < 0) {
            binder.previous();
        } else if (direction > 0) {
            binder.next();
        } else if (playState == PlayerService.STATE_PLAYING) {
            binder.pause();
        } else {
            binder.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StorytellingStateManager.getInstance().removeListener(this);
    }

    @Override
    public void onPlayStateChanged(int play, List<TxtChapter> chapters, int position, int chapterIndex) {
        playState = play;
        // position is used as an index into chapters, so the list must contain it.
        chapterTv.setText(chapters.get(position).getTitle());
        // Only the paused state shows the play label. Ready, chapter start and playing all show
        // pause, matching the label set in onCreate.
        playBtn.setText(play == PlayerService.STATE_PAUSED ? R.string.storytelling_play : R.string.storytelling_pause);
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStatus(int value) {
    }

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public void onPlayerStateChanged(PlayerStatus status) {
    }

    @Override
    public void onSpeedChanged(Speed speed) {
    }
}

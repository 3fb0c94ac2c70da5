/*
 * Shows a notice card that slides down from the top, fills it from an info object received over a
 * bound service, and closes by sliding out after eight seconds, on any key press, on a touch
 * outside the card, or on a swipe. Touches on the card pass through onTouch, which decides on the
 * first move past the touch slop whether the drag is horizontal or vertical; a release ends with
 * slideUp, slideLeft or slideRight, each of which animates out and then finishes the activity. A
 * tap that barely moves the card runs onClick, which opens the notice's URL or launches the app.
 */
package com.ll.fishreader.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.active.ActiveInfo;
import com.ll.fishreader.active.ActiveService;
import com.ll.fishreader.analytics.Analytics;
import com.ll.fishreader.stat.AnalyticsEvent;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.StatusBarUtil;
import com.ll.fishreader.widget.ShadowImageView;
import com.ll.paofureader.R;

public class NoticeActivity extends BaseRxActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = NoticeActivity.class.getSimpleName();
    private static final String EVENT_KEY = "tzfb";

    // touch states
    private int downX;
    private int downY;
    private float touchSlop;
    /**
     * Stays true until a move has cleared the slop and turned out to be mostly vertical; reset to
     * true on every release.
     */
    private boolean horizontalGesture = true;

    // which decide drag horizontal or vertical
    private boolean gestureUndecided = true;

    @BindView(R.id.layout_parent)
    ViewGroup mParent;
    @BindView(R.id.book_iv)
    ShadowImageView mIv;
    @BindView(R.id.read_tv)
    AppCompatTextView mReadTv;
    @BindView(R.id.book_title_tv)
    AppCompatTextView mTitleTv;
    @BindView(R.id.book_des_tv)
    AppCompatTextView mDesTv;
    @BindView(R.id.content_rl)
    RelativeLayout mContentRl;

    /**
     * Null means a tap opens the app's own launch screen instead of a URL.
     */
    private Uri targetUri;
    private Target glideTarget;

    /**
     * Auto-hide action: posted after the slide-in finishes and removed whenever the card is
     * touched or any slide-out starts.
     */
    private Runnable hideRunnable = () -> slideUp();
    private Handler handler = new Handler();

    private ServiceConnection activeConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Acts only when the binder is the service's own binder type; any other binder leaves
            // the card without content.
            if (iBinder instanceof ActiveService.ActiveBinder) {
                ActiveService.ActiveBinder activeBinder = (ActiveService.ActiveBinder) iBinder;
                ActiveInfo activeInfo = activeBinder.getService().getActiveInfo();

                bindActiveInfo(activeInfo);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // If the service goes away the notice has nothing to show, so the screen closes.
            finish();
        }
    };

    @Override
    protected int getContentId() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Distance in pixels a finger must travel before onTouch treats the movement as a drag.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        initStatusBar();
        // Custom target so the bitmap, the placeholder and the error drawable Glide passes in are
        // all set straight on the shadow image view.
        glideTarget = new ViewTarget(mIv) {
            @Override
            public void onResourceReady(Object resource, GlideAnimation transition) {
                setBitmap((Bitmap) resource, transition);
            }

            public void setBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                ((ShadowImageView) view).setImageBitmap(bitmap);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                ((ShadowImageView) view).setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ((ShadowImageView) view).setImageDrawable(errorDrawable);
            }
        };
    }

    @Override
    protected void initClick() {
        super.initClick();
        mContentRl.setOnTouchListener(this);
        // Needed so performClick in onTouch reaches onClick; because onTouch returns true on
        // ACTION_DOWN, the card never detects a click by itself.
        mContentRl.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        // BIND_AUTO_CREATE starts the service if it is not running; the card is filled once the
        // connection comes up.
        bindService(new Intent(this, ActiveService.class), activeConnection, Context.BIND_AUTO_CREATE);
        // Posted to the card instead of called so slideIn runs once the card is attached and laid
        // out, when its height is known.
        mContentRl.post(new Runnable() {
            @Override
            public void run() {
                slideIn();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in processLogic.
        unbindService(activeConnection);
    }

    private void bindActiveInfo(ActiveInfo info) {
        mTitleTv.setText(info.getTitle());
        mDesTv.setText(info.getDescription());
        Glide.with(NoticeActivity.this)
                .load(info.getImageUrl())
                .asBitmap()
                .placeholder(R.mipmap.ic_launcher)
                .into(glideTarget);
        mReadTv.setText(info.getButtonText());
        // Both an empty URL and the router's open-app value lead to launching the app instead of
        // opening a URI.
        if (TextUtils.isEmpty(info.getUrl()) || TextUtils.equals(info.getUrl(), UrlRouter.OPEN_APP))
            targetUri = null;
        else
            targetUri = Uri.parse(info.getUrl());
    }

    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static final int DURATION = 400;

    private void slideIn() {
        mContentRl.setVisibility(View.VISIBLE);
        // Starts one full card height above its resting place and moves down to 0; for a 300 px
        // card that is -300 to 0 over 400 ms.
        runAnimation("translationY", -mContentRl.getHeight(), 0, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isFinishing())
                    // auto hide; touching mContentRl cancels it.
                    handler.postDelayed(hideRunnable, 8000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void slideAndFinish(String name, float from, float to) {
        // Removes any pending auto-hide so it cannot start a second slide-out.
        handler.removeCallbacks(hideRunnable);
        runAnimation(name, from, to, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Guards against the bound field having been cleared before the animation ends.
                if (mContentRl != null) {
                    mContentRl.setVisibility(View.GONE);
                }
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void runAnimation(String name, float from, float to, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mContentRl, name, from, to)
                .setDuration(DURATION);
        // A null listener just runs the animation with no callbacks.
        if (listener != null)
            animator.addListener(listener);
        animator.start();
    }

    private void slideUp() {
        // Stops a second slide-out once the activity is already finishing, for example when the
        // auto-hide fires during a swipe exit.
        if (isFinishing()) {
            return;
        }
        float from = mContentRl.getTranslationY();
        int navBarHeight = StatusBarUtil.getNavigationBarHeight(this);
        // Moves the card past the top by its height plus the navigation bar height; with a 300 px
        // card and a 48 px bar the target is -348.
        float to = -mContentRl.getHeight() - navBarHeight;
        slideAndFinish("translationY", from, to);
    }

    private void slideLeft() {
        float from = mContentRl.getTranslationX();
        // Moves the card a full width off to the left, starting from wherever the drag left it.
        float to = -mContentRl.getWidth();
        slideAndFinish("translationX", from, to);
    }

    private void slideRight() {
        float from = mContentRl.getTranslationX();
        float to = mContentRl.getWidth();
        slideAndFinish("translationX", from, to);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumed, meaning those outside the card, close the notice when the
        // finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP)
            slideUp();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the card cancels the auto-hide; it is not scheduled again, so the card
                // now stays until a release slides it out.
                handler.removeCallbacks(hideRunnable);
                downX = rawX;
                downY = rawY;
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A vertical or undecided gesture always slides up; it counts as a tap only if the
                // card moved no more than the slop on both axes, otherwise it is reported as a
                // cancel.
                if (gestureUndecided) {
                    slideUp();
                    if (Math.abs(view.getTranslationX()) > touchSlop || Math.abs(view.getTranslationY()) > touchSlop) {
                        reportCancel();
                    } else {
                        view.performClick();
                    }
                } else if (view.getTranslationX() < 0) {
                    slideLeft();
                    reportCancel();
                } else {
                    slideRight();
                    reportCancel();
                }
                horizontalGesture = true;
                gestureUndecided = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = rawX - downX;
                int dy = rawY - downY;
                if (horizontalGesture && gestureUndecided) {
                    // Below the slop on both axes the move is not consumed, and the direction
                    // stays open.
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop)
                        return false;
                    // Decided once per gesture: with slop 8, a move of dx 20 and dy 5 is
                    // horizontal, while dx 3 and dy -30 is vertical.
                    horizontalGesture = Math.abs(dx) > Math.abs(dy);
                    gestureUndecided = !horizontalGesture;
                }
                if (horizontalGesture) {
                    view.setTranslationX(dx);
                } else if (dy < 0) {
                    view.setTranslationY(dy);
                }

                return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if (targetUri == null) {
            // When targetUri is null the app's own launch intent is used.
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, targetUri);
        }
        startActivity(intent);

        AnalyticsEvent event = Analytics.event(EVENT_KEY)
                .put("action", "start");
        // The title is added as an attribute only when the view is bound and has text.
        if (mTitleTv != null) {
            CharSequence cs = mTitleTv.getText();
            if (cs != null) {
                event.put("attr", cs.toString());
            }
        }
        event.send();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, is consumed and closes the card with the slide-up animation.
        slideUp();
        return true;
    }

    private void reportCancel() {
        Analytics.event(EVENT_KEY)
                .put("action", "cancel")
                .send();
    }
}

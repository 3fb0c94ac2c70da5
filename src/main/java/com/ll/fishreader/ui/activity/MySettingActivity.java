/*
 * Settings screen that shows the cache size, checks for app updates, logs the user out and, where
 * the notice policy allows it, toggles the desktop reading notice. onCreate binds the views and
 * then builds the title and items, and every Rx subscription made later goes into one
 * CompositeDisposable that onDestroy disposes. Clicks reach onClick through the view binding, and
 * the desktop toggle reports through onSettingToggled, which writes the preference that initViews
 * reads back on the next launch.
 */
package com.ll.fishreader.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ll.fishreader.App;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.analytics.Analytics;
import com.ll.fishreader.broadcast.notice.NoticePolicy;
import com.ll.fishreader.event.TagEvent;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.ui.base.BaseReportActivity;
import com.ll.fishreader.ui.dialog.ClearCacheDialog;
import com.ll.fishreader.ui.dialog.ActionDialog;
import com.ll.fishreader.update.UpdateDialogFragment;
import com.ll.fishreader.update.manager.UpdateManager;
import com.ll.fishreader.update.model.bean.UpdateInfo;
import com.ll.fishreader.update.model.bean.response.UpdateResult;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.utils.DialogUtils;
import com.ll.fishreader.utils.CacheSizeUtil;
import com.ll.fishreader.utils.FileUtil;
import com.ll.fishreader.widget.CommonSettingItem;
import com.ll.paofureader.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MySettingActivity extends BaseReportActivity implements CommonSettingItem.OnSettingToggledListener {
    @BindView(R.id.my_setting_back_img)
    protected ImageView mBackIv;
    @BindView(R.id.my_setting_title_text)
    protected TextView mTitleTv;
    @BindView(R.id.my_setting_clear_cache)
    protected CommonSettingItem mClearCache;
    @BindView(R.id.my_setting_check_update)
    protected CommonSettingItem mCheckUpdate;
    @BindView(R.id.my_setting_storytelling_sdk)
    protected CommonSettingItem mStorytellingSdk;
    @BindView(R.id.my_setting_desktop_info_read)
    protected CommonSettingItem mDesktopInfoRead;
    @BindView(R.id.my_setting_logout)
    protected AppCompatTextView mLogout;

    /**
     * Created in initViews and holds the TagEvent subscription plus one subscription per update
     * check, so a result that arrives after the screen is gone is dropped rather than delivered to
     * views that are no longer bound.
     */
    private CompositeDisposable disposables;
    /**
     * Returned by ButterKnife.bind in onCreate; unbinding it in onDestroy sets every bound view
     * field back to null.
     */
    private Unbinder unbinder;
    /**
     * Built on the first logout tap and reused after that, so its title, content and confirm
     * listener are set only once.
     */
    private ActionDialog logoutDialog;

    private boolean dialogShown;

    /**
     * Key passed to the desktop item's toggle listener; onSettingToggled compares against it to
     * tell this toggle apart from any other.
     */
    private String desktopInfoReadKey = "deskTopInfoRead";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind, and bind must run before initTitle and
        // initViews, because both of those read the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        unbinder = ButterKnife.bind(this);
        initStatusBar();
        initTitle();
        initViews();
    }

    private void initViews(){
        // The desktop item only appears, with its toggle, when the notice policy is enabled; it is
        // GONE otherwise, so it can never be toggled.
        if (NoticePolicy.isEnabled()) {
            mDesktopInfoRead.setVisibility(View.VISIBLE);
            mDesktopInfoRead.setOnSettingToggledListener(desktopInfoReadKey,this);
            mDesktopInfoRead.showToggle();
            // Falls back to true when no value has been saved yet, so the toggle starts switched
            // on.
            boolean desktopInfoReadEnabled = SharedPrefs.getInstance().getBoolean(NoticePolicy.PREF_NAME, NoticePolicy.KEY_DESKTOP_INFO_READ, true);
            mDesktopInfoRead.setToggleState(desktopInfoReadEnabled);
        } else {
            mDesktopInfoRead.setVisibility(View.GONE);
        }

        disposables = new CompositeDisposable();

        if(LoginManager.getInstance().isLoggedIn()){
            mLogout.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the button's space in the layout when no one is
            // logged in.
            mLogout.setVisibility(View.INVISIBLE);
        }

        mStorytellingSdk.setVisibility(View.GONE);
        // Computes the size once, when the screen opens; any later change reaches the item only
        // through a TagEvent.
        String cacheSize = CacheSizeUtil.formatSize(FileUtil.getCacheDir(""));
        mClearCache.setTipsText(cacheSize);

        // Any TagEvent on the bus replaces the cache item's tips text with the event's text, and
        // the handler runs on the main thread so it can touch the view.
        Disposable disposable = EventBus.getInstance().ofType(TagEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tagEvent -> {
                    onTagEvent(tagEvent);
                });
        disposables.add(disposable);
    }

    /**
     * Assumes event.text is ready to show as is; nothing here formats it.
     */
    private void onTagEvent(TagEvent event) throws Exception {
        mClearCache.setTipsText(event.text);
    }

    private void initStatusBar(){
        // Lollipop and later get a transparent status bar, KitKat sets the translucent status flag
        // instead, and from Marshmallow the light-status-bar flag is ORed into the current flags
        // so the bar's icons are drawn dark.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void initTitle(){
        mTitleTv.setText(R.string.my_setting_title);
        mBackIv.setOnClickListener(view -> {
            onBackClicked(view);
        });
    }

    private void onBackClicked(View view){
        // The screen is finished first and the return event is sent afterwards.
        finish();
        Analytics.event("return").send();
    }

    @OnClick({R.id.my_setting_clear_cache, R.id.my_setting_check_update, R.id.my_setting_storytelling_sdk, R.id.my_setting_logout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_setting_clear_cache:
                showClearCacheDialog();
                Analytics.event("qchc").send();
                break;
            case R.id.my_setting_check_update:
                checkUpdate();
                Analytics.event("jcgx").send();
                break;
            case R.id.my_setting_logout:
                // The button is already invisible when logged out, and this check also stops the
                // dialog from opening if the login state changed while the screen was open.
                if (LoginManager.getInstance().isLoggedIn()) {
                    showLogoutDialog();
                }
                break;
        }
    }

    private void showClearCacheDialog(){
        ClearCacheDialog clearCacheDialog = new ClearCacheDialog(this);
        clearCacheDialog.show();
    }

    private void showLogoutDialog(){
        if(logoutDialog == null){
            logoutDialog = new ActionDialog();
            logoutDialog.setTitle(getString(R.string.user_settings_logout_dialog_title));
            logoutDialog.setContent(getString(R.string.user_settings_logout_dialog_content));
            logoutDialog.setConfirmListener(v -> onLogoutConfirmed(v));
        }
        // Each call shows the same instance again through the support fragment manager.
        logoutDialog.show(getSupportFragmentManager());
    }

    /**
     * Order matters: the session is ended and the stored books are cleared before the dialog is
     * dismissed and the screen is finished.
     */
    private void onLogoutConfirmed(View view){
        Analytics.event("tcdl").send();
        LoginManager.getInstance().logout();
        CollBookManager.getInstance().clearAll();
        logoutDialog.dismiss();
        finish();
    }

    private void checkUpdate(){
        // The check runs on the io scheduler and is delivered on the main thread; a failure goes
        // to onUpdateError as a toast instead of being thrown.
        Disposable disposable = UpdateManager.getInstance().checkUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(updateResult -> {onUpdateResult(updateResult);},
                        throwable -> {onUpdateError(throwable);});
        disposables.add(disposable);
    }

    private void onUpdateResult(UpdateResult result) throws Exception {
        showUpdateDialog(result.getUpdateInfo());
    }

    /**
     * Static, so it uses the application context for the message string rather than this activity.
     */
    private static void onUpdateError(Throwable e) throws Exception {
        ToastUtils.show(App.getAppContext().getString(R.string.update_toast_connect_error));
    }

    private void showUpdateDialog(UpdateInfo updateInfo){
        // A null new version means the server reported nothing newer, so only the already-latest
        // toast is shown and no dialog is created.
        if (updateInfo.getNewVersion() != null) {
            UpdateDialogFragment fragment = new UpdateDialogFragment();
            Bundle params = UpdateDialogFragment.newArguments(
                    updateInfo.getNewVersion(), updateInfo.getForceUpdate(), updateInfo.getUpdateContent(), updateInfo.getDownloadUrl()
            );
            fragment.setArguments(params);
            DialogUtils.show(getSupportFragmentManager(), fragment);
        } else {
            ToastUtils.show(App.getAppContext().getString(R.string.update_toast_alreadylastversion));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Guards against disposables never having been created, for example if onCreate stopped
        // before initViews ran.
        if(disposables != null){
            disposables.dispose();
        }
    }

    @Override
    protected String getCurPageName() {
        // Page name handed to the reporting base class.
        return "setting";
    }

    @Override
    public void onSettingToggled(View parent, boolean isOpen,  String key) {
        // A callback with no parent view is ignored, so nothing is saved and nothing is reported.
        if (parent == null) {
            return;
        }
        String toggle = "";
        if (TextUtils.equals(desktopInfoReadKey, key)) {
            // Saves the new state under the same pref name and key that initViews reads, so the
            // choice survives a restart.
            SharedPrefs.getInstance().putBoolean(NoticePolicy.PREF_NAME, NoticePolicy.KEY_DESKTOP_INFO_READ, isOpen);
            // The analytics attribute is one of two fixed labels, picked by isOpen.
            toggle = isOpen ? "开启" : "关闭";
            Analytics.event("xxlks").put("attr", toggle).send();
        } else {
            // Any other key gets the same label but is reported under a separate event name, and
            // no preference is written.
            toggle = isOpen ? "开启" : "关闭";
            Analytics.event("xxlkc").put("attr", toggle).send();
        }
    }
}

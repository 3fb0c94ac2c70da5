/*
 * Runs the app's main screen: five pages (bookshelf, bookstore, a find web page, a welfare web
 * page and a personal page) in a ViewPager that cannot be swiped, switched by a bottom tab bar,
 * local broadcasts or an intent extra. onCreate queues startup prompts in ReminderQueue and
 * dispatches them, and initWidget builds the pages, picks the first tab from preferences and
 * registers the receiver and UrlRouter actions that onDestroy removes again. processLogic opens a
 * channel book or a launch request, listens on the EventBus, and on first run collects matched
 * rank books that the back key offers to add to the shelf before the exit flow. selectTab is where
 * pager position, tab styling and currentTab change together.
 */
package com.ll.fishreader.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ll.fishreader.App;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.analytics.Analytics;
import com.ll.fishreader.analytics.AnalyticsEvent;
import com.ll.fishreader.bookshelf.BookShelfInserter;
import com.ll.fishreader.bookstore.fragments.BookStoreFragment;
import com.ll.fishreader.core.view.Refreshable;
import com.ll.fishreader.core.view.TipHost;
import com.ll.fishreader.event.RefreshEvent;
import com.ll.fishreader.event.ToggleEvent;
import com.ll.fishreader.launch.ChannelBookOpener;
import com.ll.fishreader.login.event.LoginStateEvent;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.FishReaderRankSearchBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.model.local.SearchTargetStore;
import com.ll.fishreader.model.local.SearchTargetStore.SearchTarget;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.modulation.cloudactivity.CloudActivityHelper;
import com.ll.fishreader.modulation.cloudactivity.ConfigurationController;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.push.BadgeManager;
import com.ll.fishreader.push.NotificationManager;
import com.ll.fishreader.push.reporting.NotificationGuide;
import com.ll.fishreader.startup.ReminderQueue;
import com.ll.fishreader.ui.base.BaseLogicActivity;
import com.ll.fishreader.ui.dialog.BottomPopupDialog;
import com.ll.fishreader.ui.dialog.ExitDialog;
import com.ll.fishreader.ui.dialog.NewUserGiftDialog;
import com.ll.fishreader.ui.fragment.BookShelfFragment;
import com.ll.fishreader.ui.fragment.MyFragment;
import com.ll.fishreader.utils.AppBootstrap;
import com.ll.fishreader.utils.AppSession;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.ChannelConfigLoader;
import com.ll.fishreader.utils.ChannelConfigLoader.ChannelConfig;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.utils.TipFlags;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.fishreader.webview.FishReaderWebViewFragment;
import com.ll.fishreader.webview.FishWebView;
import com.ll.fishreader.webview.WebViewClientCallback;
import com.ll.fishreader.widget.base.BaseViewPager;
import com.ll.paofureader.R;
import com.ll.pushsdk.PushSdk;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements TipHost so that hosted pages can ask this activity to show or dismiss the one-time
 * "top and refresh" tip over the tab bar.
 */
public class MainActivity extends BaseLogicActivity implements TipHost {
	/**
	 * Intent extra key read by gotoPage; its value is compared with the PAGE_ constants and
	 * NEW_USER_GIFT_DIALOG below.
	 */
	public static final String EXTRA_GOTO             = "extra_goto";
	public static final String PAGE_BOOKSTORE         = "page_bookstore";
	public static final String PAGE_BOOKSHELF         = "page_bookshelf";
	public static final String PAGE_FIND              = "page_find";
	public static final String PAGE_WELFARE_ZONE      = "page_welfare_zone";
	public static final String NEW_USER_GIFT_DIALOG   = "new_user_gift_dialog";
	/**
	 * The tab indices are also ViewPager positions and indices into pageFragments, so they must
	 * follow the order in which initFragments adds the pages.
	 */
	public static final int    TAB_BOOKSHELF          = 0;
	public static final int    TAB_BOOKSTORE          = 1;
	public static final int    TAB_FIND               = 2;
	public static final int    TAB_WELFARE            = 3;
	public static final int    TAB_MY                 = 4;
	public static          boolean sFirstStart          = true;
	@BindView(R.id.tab_vp)
	protected              BaseViewPager mVp;
	@BindView(R.id.main_tab_book_shelf)
	protected              TextView      mTabBookShelf;
	@BindView(R.id.main_tab_book_store)
	protected              TextView      mTabBookStore;
	@BindView(R.id.main_tab_my)
	protected              TextView      mTabMy;
	@BindView(R.id.main_tab_book_find)
	protected              TextView      mTabBookFind;
	@BindView(R.id.main_tab_book_webview)
	protected              TextView      mTabWebView;

	/**
	 * Index last passed to selectTab; onClick compares against it to choose between switching and
	 * refreshing, and onActivityResult checks it for the welfare tab.
	 */
	private int currentTab;

	// 页面 Fragment 集合
	private final       ArrayList<Fragment> pageFragments   = new ArrayList<>();
	/**
	 * Registered with LocalBroadcastManager in initWidget for six actions; each action either
	 * switches tab or starts an ad load, and "obtainNewUsersGift" matches none of the branches, so
	 * it leaves the screen as it is.
	 */
	private             BroadcastReceiver   gotoReceiver   = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("gotoBookShelf".equals(action)) {
				selectTab(TAB_BOOKSHELF);
			} else if ("gotoBookStore".equals(action)) {
				selectTab(TAB_BOOKSTORE);
			} else if ("TTRewardVideoAd".equals(action)) { //激励视频
				AdvertisementManager.getInstance().loadAd(MainActivity.this, 2, true);
			} else if (!"obtainNewUsersGift".equals(action)) {
				if ("gotoFindPage".equals(action)) {
					selectTab(TAB_FIND);
				} else if ("gotoWelfarePage".equals(action)) {
					selectTab(TAB_WELFARE);
				}
			}
		}
	};
	/**
	 * Together with backPressedOnce this drives the press-twice-to-exit rule in onBackPressed,
	 * with a 2000 ms window measured from the press that showed the toast.
	 */
	private             long                lastBackPressMillis = 0L;
	private             boolean             backPressedOnce = false;
	/**
	 * Non-null only between showTipPopup creating a popup and dismissTipPopup closing it.
	 */
	private             PopupWindow         tipPopup;
	/**
	 * The two web pages are kept as fields so login changes can reload them and a second tap on
	 * the find tab can refresh it.
	 */
	private             FishReaderWebViewFragment  findFragment;
	private             FishReaderWebViewFragment  welfareFragment;
	/**
	 * Null until loadRankSearchBooks runs; it is then filled asynchronously on the main thread,
	 * and while it holds any entry onBackPressed shows the add-to-shelf dialog instead of exiting.
	 */
	private             ArrayList<FishReaderRankSearchBean> rankSearchBooks;

	@Override
	protected int getContentId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Dropping the saved fragment state stops FragmentManager from restoring old page
		// instances; FragmentPagerAdapter reuses a fragment it finds under its tag and skips
		// getItem, so restored pages would be shown instead of the fresh ones in pageFragments and
		// the web page fields would point at fragments nobody displays.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		// Checked before queueing anything: a pending deeplink entry prevents the last read book
		// from being reopened below.
		boolean hasDeeplink = ReminderQueue.getInstance().find("deeplink") != null;

		// Each startup prompt is registered under a string key; those keys are what later remove
		// calls refer to.
		ReminderQueue.getInstance().add("check_upgrade", 100,
				new ChannelBookOpener.UpgradeCheckStart(), false);

		// 检测是否有活动需要打开，如果有的话，做相应的处理
		ReminderQueue.getInstance().add("new_user_grift", 80,
				new CloudActivityHelper.ShowNewUserGiftStart(), false);

		// 尝试领取看阅读
		ReminderQueue.getInstance().add("new_user_read_gift", 90,
				new CloudActivityHelper.ShowNewUserReadGiftStart(), false);

		NotificationGuide.report(this, "noticeon");

		// The preference defaults to true, so on a first install nothing is restored; only when
		// the reader left the reading screen some other way and no deeplink is pending is the last
		// book reopened.
		boolean exitReadWithBack = SharedPrefs.getInstance().getBoolean("is_user_exit_read_activity_with_back", true);
		// 不是主动退出，并且是正常开启，需要恢复之前的阅读
		if (!exitReadWithBack && !hasDeeplink) {
			// The callback holds this activity only weakly, since the queue may keep it after the
			// activity is gone.
			ReminderQueue.getInstance().add("restore_user_last_read_book", 97, new RestoreReadBookCallback(this), true);
		}

		ReminderQueue.getInstance().dispatch(); // 不论如何要来一发

		AppBootstrap.init();
		// Routes the launching intent the same way onNewIntent routes later ones.
		gotoPage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		gotoPage(intent);

		ReminderQueue.getInstance().dispatch();
	}

	/**
	 * A null intent, a missing extra or an unknown value leaves the current tab unchanged; for
	 * example an extra of "page_find" selects TAB_FIND, and "new_user_gift_dialog" opens the gift
	 * dialog without changing tab.
	 */
	private void gotoPage(Intent intent) {
		if (intent != null) {
			String gotoWhere = intent.getStringExtra(EXTRA_GOTO);
			// 是否自动切换tab 跳转
			if (PAGE_BOOKSTORE.equals(gotoWhere)) {
				selectTab(TAB_BOOKSTORE);
			} else if (PAGE_BOOKSHELF.equals(gotoWhere)) {
				selectTab(TAB_BOOKSHELF);
			} else if (NEW_USER_GIFT_DIALOG.equals(gotoWhere)) {
				showNewUserGiftDialog();
			} else if (PAGE_WELFARE_ZONE.equals(gotoWhere)) {
				selectTab(TAB_WELFARE);
			} else if (PAGE_FIND.equals(gotoWhere)) {
				selectTab(TAB_FIND);
			}
		}
	}

	@Override
	protected void onPostSetContentView() {
		// From 5.0 the status bar is painted transparent; on 4.4 the translucent-status flag is
		// set on the window attributes instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			//状态栏变透
			attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//Android 4.1 及以上
			// The current visibility flags are read and OR-ed so that flags set earlier, including
			// by the block below, are kept rather than overwritten.
			int flag = getWindow().getDecorView().getSystemUiVisibility();
			flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			getWindow().getDecorView().setSystemUiVisibility(flag);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0 以上
			int flag = getWindow().getDecorView().getSystemUiVisibility();
			// On 6.0 and later the light-status-bar flag gives dark status bar icons over the
			// transparent bar.
			flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			getWindow().getDecorView().setSystemUiVisibility(flag);
		}

	}


	@Override
	protected void initWidget() {
		super.initWidget();
		// Pages must exist before selectTab moves the pager. The first tab is chosen in this
		// order: bookshelf if "add_book_to_shelf" is set, else find if "main_first_current" is
		// set, else bookstore.
		initFragments();
		// 第一个TAB 根据各个缓存标志位决定使用哪个TAB
		if (SharedPrefs.getInstance().getBoolean("add_book_to_shelf", false)) {
			selectTab(TAB_BOOKSHELF);
		} else if (SharedPrefs.getInstance().getBoolean("main_first_current", false)) {
			selectTab(TAB_FIND);
		} else {
			selectTab(TAB_BOOKSTORE);
		}

		// These six actions must match the branches of gotoReceiver and the unregister list in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("gotoBookShelf");
		filter.addAction("gotoBookStore");
		filter.addAction("obtainNewUsersGift");
		filter.addAction("TTRewardVideoAd");// 增加激励视频
		filter.addAction("gotoFindPage");
		filter.addAction("gotoWelfarePage");
		LocalBroadcastManager.getInstance(this).registerReceiver(gotoReceiver, filter);
		UrlRouter.register("gotoBookShelf");
		UrlRouter.register("gotoBookStore");
		UrlRouter.register("obtainNewUsersGift");
		UrlRouter.register("TTRewardVideoAd");// 增加激励视频
		UrlRouter.register("gotoFindPage");
		UrlRouter.register("gotoWelfarePage");
	}

	/**
	 * Creates the five pages; the order of the adds below defines which index each TAB_ constant
	 * reaches.
	 */
	private void initFragments() {
		final Fragment bookShelfPage = new BookShelfFragment();

		final Fragment bookStorePage = new BookStoreFragment();

		// 发现页URL
		findFragment = new FishReaderWebViewFragment("MainActivity");
		// The callback receives the same URL as setUrl so it can reload exactly this page after a
		// load error.
		WebPageCallback findCallback = new WebPageCallback(findFragment, UrlConfig.getFindUrl());
		findFragment.setUrl(UrlConfig.getFindUrl());
		findFragment.setPageStateListener(findCallback);
		findFragment.setWebViewClientCallback(findCallback);

		// 福利页URL
		welfareFragment = new FishReaderWebViewFragment("MainActivity");
		WebPageCallback welfareCallback = new WebPageCallback(welfareFragment, UrlConfig.getWelfareUrl());
		welfareFragment.setUrl(UrlConfig.getWelfareUrl());
		welfareFragment.setPageStateListener(welfareCallback);
		welfareFragment.setWebViewClientCallback(welfareCallback);

		final Fragment myPage = new MyFragment();

		// add pages
		pageFragments.add(bookShelfPage);
		pageFragments.add(bookStorePage);
		pageFragments.add(findFragment);
		pageFragments.add(welfareFragment);
		pageFragments.add(myPage);

		MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
		mVp.setAdapter(adapter);
		// Swiping is off, so pages change only through selectTab.
		mVp.setPagingEnabled(false);
		// Keep all loaded fragments to the memory
		mVp.setOffscreenPageLimit(4);
		mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps tab styling and currentTab in step whenever the pager reports a new
				// position.
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The welfare tab button is hidden; that page is still reachable through the
		// "gotoWelfarePage" broadcast and the PAGE_WELFARE_ZONE intent extra.
		mTabWebView.setVisibility(View.GONE);
	}


	@Override
	protected void processLogic() {

		// The channel book is auto-opened only on the first launch: the preference defaults to
		// true and is cleared at once, even when the config is null or names no book, so every
		// later launch goes to requestOnLaunch.
		ChannelConfig config = ChannelConfigLoader.load(App.getAppContext());
		if (SharedPrefs.getInstance().getBoolean("channel_config_auto_open_book", true)) {
			SharedPrefs.getInstance().putBoolean("channel_config_auto_open_book", false);
			if (config != null && !TextUtils.isEmpty(config.bookId)) {
				addDisposable(ChannelBookOpener.getInstance().openChannelBook(config));
			}
		} else {
			addDisposable(ChannelBookOpener.getInstance().requestOnLaunch(this, false));
		}

		// Any ToggleEvent closes this activity; the subscription is observed on the main thread
		// and kept with the activity's disposables.
		addDisposable(EventBus.getInstance()
				.ofType(ToggleEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(toggleEvent -> {
					onFinishEvent(toggleEvent);
				}));

		addDisposable(AdvertisementManager.getInstance().getLoadDisposable());

		// Login changes are handled on the main thread so web pages can be reloaded from here.
		addDisposable(EventBus.getInstance()
				.ofType(LoginStateEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(loginStateEvent -> {
					onLoginStateChanged(loginStateEvent);
				}));

		AppSession.AppSessionTracker.start(this);

		// The rank book lookup runs once per install: the flag is set right after the load starts,
		// so a failed or empty load is not retried.
		if (!SharedPrefs.getInstance().getBoolean("add_other_book_to_shelf", false)) {
			loadRankSearchBooks();
			SharedPrefs.getInstance().putBoolean("add_other_book_to_shelf", true);
		}


	}

	/**
	 * The event's content is not inspected; receiving it is enough to finish.
	 */
	private void onFinishEvent(ToggleEvent event) throws Exception {
		finish();
	}

	/**
	 * Only a login triggers work: both web pages reload their configured URLs; a logout leaves
	 * them as they are.
	 */
	private void onLoginStateChanged(LoginStateEvent loginStateEvent) throws Exception {
		if (loginStateEvent.isLoggedIn()) {
			if (welfareFragment != null) {
				welfareFragment.loadUrl(UrlConfig.getWelfareUrl());
			}
			if (findFragment != null) {
				findFragment.loadUrl(UrlConfig.getFindUrl());
			}

		}
	}

	private void showNewUserGiftDialog() {
		final NewUserGiftDialog newUserGiftDialog = new NewUserGiftDialog(this);
		newUserGiftDialog.showDialog();
	}

	/**
	 * Dismisses the tip, moves the pager without animation and restyles all five tab buttons so
	 * only the chosen one shows its pressed colour and icon. For example selectTab(TAB_WELFARE)
	 * marks mTabWebView pressed and the rest normal. An index outside 0..4 still moves the pager
	 * and updates currentTab but restyles nothing.
	 */
	private void selectTab(int whichTab) {
		// 切换tab时 隐藏 置顶 tip
		dismissTipPopup();
		mVp.setCurrentItem(whichTab, false);

		int normalColor = getResources().getColor(R.color.tab_text_normal);
		int pressedColor = getResources().getColor(R.color.tab_text_pressed);

		if (whichTab == TAB_BOOKSHELF) {
			mTabBookShelf.setTextColor(pressedColor);
			Drawable mainBookShelf = getResources().getDrawable(R.drawable.tab_book_shelf_pressed);
			mTabBookShelf.setCompoundDrawablesWithIntrinsicBounds(null, mainBookShelf, null, null);

			mTabBookStore.setTextColor(normalColor);
			Drawable mainBookStore = getResources().getDrawable(R.drawable.tab_book_store_normal);
			mTabBookStore.setCompoundDrawablesWithIntrinsicBounds(null, mainBookStore, null, null);

			mTabMy.setTextColor(normalColor);
			Drawable mainMy = getResources().getDrawable(R.drawable.tab_my_normal);
			mTabMy.setCompoundDrawablesWithIntrinsicBounds(null, mainMy, null, null);

			mTabWebView.setTextColor(normalColor);
			Drawable mainWelfare = getResources().getDrawable(R.drawable.tab_welfare_nor);
			mTabWebView.setCompoundDrawablesWithIntrinsicBounds(null, mainWelfare, null, null);

			mTabBookFind.setTextColor(normalColor);
			Drawable mainFind = getResources().getDrawable(R.drawable.tab_find_normal);
			mTabBookFind.setCompoundDrawablesWithIntrinsicBounds(null, mainFind, null, null);
		} else if (whichTab == TAB_WELFARE) {
			mTabBookShelf.setTextColor(normalColor);
			Drawable mainBookShelf = getResources().getDrawable(R.drawable.tab_book_shelf_normal);
			mTabBookShelf.setCompoundDrawablesWithIntrinsicBounds(null, mainBookShelf, null, null);

			mTabBookStore.setTextColor(normalColor);
			Drawable mainBookStore = getResources().getDrawable(R.drawable.tab_book_store_normal);
			mTabBookStore.setCompoundDrawablesWithIntrinsicBounds(null, mainBookStore, null, null);

			mTabMy.setTextColor(normalColor);
			Drawable mainMy = getResources().getDrawable(R.drawable.tab_my_normal);
			mTabMy.setCompoundDrawablesWithIntrinsicBounds(null, mainMy, null, null);

			mTabWebView.setTextColor(pressedColor);
			Drawable mainWelfare = getResources().getDrawable(R.drawable.tab_welfare_press);
			mTabWebView.setCompoundDrawablesWithIntrinsicBounds(null, mainWelfare, null, null);

			mTabBookFind.setTextColor(normalColor);
			Drawable mainFind = getResources().getDrawable(R.drawable.tab_find_normal);
			mTabBookFind.setCompoundDrawablesWithIntrinsicBounds(null, mainFind, null, null);
		} else if (whichTab == TAB_BOOKSTORE) {
			mTabBookShelf.setTextColor(normalColor);
			Drawable mainBookShelf = getResources().getDrawable(R.drawable.tab_book_shelf_normal);
			mTabBookShelf.setCompoundDrawablesWithIntrinsicBounds(null, mainBookShelf, null, null);

			mTabBookStore.setTextColor(pressedColor);
			Drawable mainBookStore = getResources().getDrawable(R.drawable.tab_book_store_pressed);
			mTabBookStore.setCompoundDrawablesWithIntrinsicBounds(null, mainBookStore, null, null);

			mTabMy.setTextColor(normalColor);
			Drawable mainMy = getResources().getDrawable(R.drawable.tab_my_normal);
			mTabMy.setCompoundDrawablesWithIntrinsicBounds(null, mainMy, null, null);

			mTabWebView.setTextColor(normalColor);
			Drawable mainWelfare = getResources().getDrawable(R.drawable.tab_welfare_nor);
			mTabWebView.setCompoundDrawablesWithIntrinsicBounds(null, mainWelfare, null, null);

			mTabBookFind.setTextColor(normalColor);
			Drawable mainFind = getResources().getDrawable(R.drawable.tab_find_normal);
			mTabBookFind.setCompoundDrawablesWithIntrinsicBounds(null, mainFind, null, null);
		} else if (whichTab == TAB_MY) {
			mTabBookShelf.setTextColor(normalColor);
			Drawable mainBookShelf = getResources().getDrawable(R.drawable.tab_book_shelf_normal);
			mTabBookShelf.setCompoundDrawablesWithIntrinsicBounds(null, mainBookShelf, null, null);

			mTabBookStore.setTextColor(normalColor);
			Drawable mainBookStore = getResources().getDrawable(R.drawable.tab_book_store_normal);
			mTabBookStore.setCompoundDrawablesWithIntrinsicBounds(null, mainBookStore, null, null);

			mTabMy.setTextColor(pressedColor);
			Drawable mainMy = getResources().getDrawable(R.drawable.tab_my_pressed);
			mTabMy.setCompoundDrawablesWithIntrinsicBounds(null, mainMy, null, null);

			mTabWebView.setTextColor(normalColor);
			Drawable mainWelfare = getResources().getDrawable(R.drawable.tab_welfare_nor);
			mTabWebView.setCompoundDrawablesWithIntrinsicBounds(null, mainWelfare, null, null);

			mTabBookFind.setTextColor(normalColor);
			Drawable mainFind = getResources().getDrawable(R.drawable.tab_find_normal);
			mTabBookFind.setCompoundDrawablesWithIntrinsicBounds(null, mainFind, null, null);
		} else if (whichTab == TAB_FIND) {
			mTabBookShelf.setTextColor(normalColor);
			Drawable mainBookShelf = getResources().getDrawable(R.drawable.tab_book_shelf_normal);
			mTabBookShelf.setCompoundDrawablesWithIntrinsicBounds(null, mainBookShelf, null, null);

			mTabBookStore.setTextColor(normalColor);
			Drawable mainBookStore = getResources().getDrawable(R.drawable.tab_book_store_normal);
			mTabBookStore.setCompoundDrawablesWithIntrinsicBounds(null, mainBookStore, null, null);

			mTabMy.setTextColor(normalColor);
			Drawable mainMy = getResources().getDrawable(R.drawable.tab_my_normal);
			mTabMy.setCompoundDrawablesWithIntrinsicBounds(null, mainMy, null, null);

			mTabWebView.setTextColor(normalColor);
			Drawable mainWelfare = getResources().getDrawable(R.drawable.tab_welfare_nor);
			mTabWebView.setCompoundDrawablesWithIntrinsicBounds(null, mainWelfare, null, null);

			mTabBookFind.setTextColor(pressedColor);
			Drawable mainFind = getResources().getDrawable(R.drawable.tab_find_pressed);
			mTabBookFind.setCompoundDrawablesWithIntrinsicBounds(null, mainFind, null, null);
		}
		currentTab = whichTab;
	}

	/**
	 * Reached when the current tab is tapped again; only pages implementing Refreshable are
	 * refreshed, others just have the tip dismissed and the event reported.
	 */
	private void refreshCurrentPage(int index) {
		dismissTipPopup();
		Analytics.event("refresh").report();
		Fragment fragment = pageFragments.get(index);
		if (fragment instanceof Refreshable) {
			((Refreshable) fragment).refresh();
		}
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		if (menu instanceof MenuBuilder) {
			try {
				Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onPreparePanel(featureId, view, menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case NotificationManager.REQUEST_CODE_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ToastUtils.show("用户同意开启权限");
					PushSdk.enablePush(getApplicationContext());
				} else {
					ToastUtils.show("用户拒绝开启权限");
				}
				break;
			default:
				break;
		}
	}

	@OnClick({R.id.main_tab_book_shelf, R.id.main_tab_book_store, R.id.main_tab_book_webview, R.id.main_tab_my, R.id.main_tab_book_find})
	protected void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_tab_book_shelf:
				if (currentTab != TAB_BOOKSHELF) {
					Analytics.event("bookrack").report();
					selectTab(TAB_BOOKSHELF);
				} else {
					refreshCurrentPage(TAB_BOOKSHELF);
				}
				break;
			case R.id.main_tab_book_store:
				if (currentTab != TAB_BOOKSTORE) {
					Analytics.event("library").report();
					selectTab(TAB_BOOKSTORE);
				} else {
					refreshCurrentPage(TAB_BOOKSTORE);
				}
				break;
			case R.id.main_tab_book_webview:
				if (currentTab != TAB_WELFARE) {
					Analytics.event("").report();
					selectTab(TAB_WELFARE);
				}
				break;
			case R.id.main_tab_my:
				if (currentTab != TAB_MY) {
					Analytics.event("personal").report();
					selectTab(TAB_MY);
				}
				break;
			case R.id.main_tab_book_find:
				if (currentTab != TAB_FIND) {
					selectTab(TAB_FIND);
				} else {
					findFragment.refreshPage();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// 如果有需要添加到书架的内容，先弹出窗口确认
		if (rankSearchBooks != null && rankSearchBooks.size() > 0) {
			showAddToShelfDialog();
			return;
		}

		// 使用统一的 退出对话框
		if (ExitDialog.shouldShow()) {
			ExitDialog dlg = new ExitDialog();
			// In the vertical style the message is set after the dialog is shown, so
			// refreshContent is needed to put it on screen.
			if (AppUtils.useVerticalExitStyle()) {
				dlg.setExitStyle(2);
				dlg.showDialog(getSupportFragmentManager());
				dlg.setMessage(getString(R.string.exit_dialog_message));
				dlg.refreshContent();
			} else {
				dlg.setExitStyle(0);
				dlg.showDialog(getSupportFragmentManager());
			}

		} else {
			// Leaving the permission dialog through its callback exits via onExitConfirmed.
			if (!NotificationManager.isNotificationEnabled(MainActivity.this)) {
				NotificationManager.showPermissionDialog(MainActivity.this,
						dialog -> onExitConfirmed(dialog),
						"main", true);
			} else if ((System.currentTimeMillis() - lastBackPressMillis) > 2000L) {
				backPressedOnce = true;
				lastBackPressMillis = System.currentTimeMillis();
				ToastUtils.show("再按一次退出");
			} else {
				if (backPressedOnce) {
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * Calls the superclass directly so the exit skips this class's onBackPressed and its dialog
	 * chain.
	 */
	private void onExitConfirmed(DialogInterface dialog) {
		super.onBackPressed();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(gotoReceiver);
		UrlRouter.unregister("gotoBookShelf");
		UrlRouter.unregister("gotoBookStore");
		UrlRouter.unregister("obtainNewUsersGift");
		UrlRouter.unregister("TTRewardVideoAd");
		UrlRouter.unregister("gotoFindPage");
		UrlRouter.unregister("gotoWelfarePage");

		ReminderQueue.getInstance().remove("start_action_splash_recommend");
		ReminderQueue.getInstance().remove("deeplink");
	}



	/**
	 * The list is created before the work starts, so onBackPressed sees an empty list rather than
	 * null while searches are in flight. Targets are emitted on the io scheduler, each is searched
	 * through searchRankBook, and flatMapSingle lets results arrive in any order. Entries with no
	 * search word mark a target without a match and are left out. Additions happen on the main
	 * thread, the same thread that reads the list.
	 */
	private void loadRankSearchBooks() {
		rankSearchBooks = new ArrayList<>();
		addDisposable(Flowable.create(new FlowableOnSubscribe<SearchTarget>() {
			@Override
			public void subscribe(FlowableEmitter<SearchTarget> emitter) throws Exception {
				for (SearchTarget targetBook : SearchTargetStore.getInstance().getTargets()) {
					emitter.onNext(targetBook);
				}
				emitter.onComplete();
			}
		}, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.flatMapSingle(searchTarget -> searchRankBook(searchTarget))
				.doOnNext(new Consumer<FishReaderRankSearchBean>() {
					@Override
					public void accept(FishReaderRankSearchBean fishReaderRankSearchBean) throws Exception {
						// 未匹配到的书籍是空对象，没有搜索词，跳过
						if (TextUtils.isEmpty(fishReaderRankSearchBean.getSearchWord())) {
							return;
						}
						rankSearchBooks.add(fishReaderRankSearchBean);
					}
				})
				.subscribe());
	}

	/**
	 * Returns the first search result whose title equals the target title and, when the target
	 * names an author, whose author matches too; the match gets the title as its search word. For
	 * example a target titled "A" with no author takes the first result titled "A". No match, a
	 * null list or a failed request each yield an empty bean with no search word, so one bad
	 * target does not end the whole stream.
	 */
	private SingleSource<FishReaderRankSearchBean> searchRankBook(SearchTarget searchTarget) throws Exception {
		return BookRepository.getInstance()
				.getSearchRank(searchTarget.title)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.flatMap(new Function<List<FishReaderRankSearchBean>, SingleSource<FishReaderRankSearchBean>>() {
					@Override
					public SingleSource<FishReaderRankSearchBean> apply(List<FishReaderRankSearchBean> fishReaderRankSearchBeans) throws Exception {
						FishReaderRankSearchBean rankBook = null;
						if (fishReaderRankSearchBeans != null) {
							for (FishReaderRankSearchBean book : fishReaderRankSearchBeans) {
								// the same title, and the same author when the target names one; the first match wins
								if (searchTarget.title.equals(book.getTitle())
										&& (TextUtils.isEmpty(searchTarget.author) || searchTarget.author.equals(book.getAuthor()))) {
									rankBook = book;
									rankBook.setSearchWord(searchTarget.title);
									break;
								}
							}
						}
						return Single.just(rankBook != null ? rankBook : new FishReaderRankSearchBean());
					}
				})
				.onErrorReturnItem(new FishReaderRankSearchBean());
	}

	/**
	 * Converts each pending rank book to a CollBookBean and joins the titles in 《》 brackets, e.g.
	 * two books X and Y give 《X》《Y》 in the message.
	 */
	private void showAddToShelfDialog() {
		final List<CollBookBean> addToShelfBooks = new ArrayList<>();
		StringBuffer shelfTitles = new StringBuffer();
		for (FishReaderRankSearchBean book : rankSearchBooks) {
			addToShelfBooks.add(book.createCollBookBean());
			shelfTitles.append("《");
			shelfTitles.append(book.getTitle());
			shelfTitles.append("》");
		}

		String msg = getString(R.string.main_fund_some_books_add_shelf_and, shelfTitles.toString());
		BottomPopupDialog dlg = new BottomPopupDialog();
		dlg.setTitle(getString(R.string.main_add_common_shelf))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.main_add_shelf), (dialog, which) -> onAddToShelfConfirmed(dlg, addToShelfBooks, dialog, which))
				.setNegativeButton(getString(R.string.backpress_dialog_btn_cancel), (dialog, which) -> onAddToShelfCancelled(dlg, dialog, which))
				.show(getSupportFragmentManager(), "adBookShelfDialog");

		AnalyticsEvent.create("").page("nimporttc").report();

	}

	/**
	 * Dismisses the dialog, inserts the books, empties the pending list so the next back press
	 * goes to the exit flow, and announces the change with a RefreshEvent.
	 */
	private void onAddToShelfConfirmed(BottomPopupDialog bottomPopupDialog,
									   List<CollBookBean> addToShelfBooks,
									   DialogInterface dialog, int which) {
		bottomPopupDialog.dismiss();
		BookShelfInserter.addBooks(addToShelfBooks, null, null);
		rankSearchBooks.clear();
		EventBus.getInstance().post(new RefreshEvent());

		Analytics.event("")
				.page("nimporttc")
				.attr("attr", getString(R.string.main_add_shelf))
				.report();

	}

	/**
	 * Cancelling also empties the list, so the offer is made only once.
	 */
	private void onAddToShelfCancelled(BottomPopupDialog bottomPopupDialog, DialogInterface dialog, int which) {
		bottomPopupDialog.dismiss();
		rankSearchBooks.clear();

		Analytics.event("")
				.page("nimporttc")
				.attr("attr", getString(R.string.backpress_dialog_btn_cancel))
				.report();
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissTipPopup();
	}

	@Override
	public void showTipPopup() {
		if (!TipFlags.isTopRefreshTipShown()) {
			TipFlags.setTopRefreshTipShown();
			int px4Dp = DensityUtils.dp2px(4.0F);
			TextView textView = new TextView(this);
			textView.setBackgroundResource(R.drawable.bg_hint_popup);
			textView.setPadding(0, 0, 0, px4Dp);
			textView.setTextSize(10.0F);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setText(R.string.main_top_and_refresh_hint);
			textView.setOnClickListener(v -> onTipClicked(v));

			int width = getResources().getDimensionPixelOffset(R.dimen.popup_top_and_refresh_width);
			int height = getResources().getDimensionPixelOffset(R.dimen.popup_top_and_refresh_height);

			tipPopup = new PopupWindow(textView, width, height, false);
			View anchor = findViewById(R.id.main_tab_controller);
			int xOffset = ((anchor.getMeasuredWidth() * 3) / 10) - (width / 2);
			int yOffset = px4Dp - height - anchor.getMeasuredHeight();
			PopupWindowCompat.showAsDropDown(tipPopup, anchor, xOffset, yOffset, Gravity.START | Gravity.TOP);
		}
	}

	private void onTipClicked(View v) {
		dismissTipPopup();
	}

	@Override
	public void dismissTipPopup() {
		if (tipPopup != null && tipPopup.isShowing()) {
			tipPopup.dismiss();
			tipPopup = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConfigurationController.resume(this);
		try {
			BadgeManager.getInstance().clearBadge(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ConfigurationController.pause();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (requestCode == 3 && currentTab == TAB_WELFARE) {
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Serves the pre-built pages; FragmentPagerAdapter calls getItem only when no fragment is
	 * already attached under that position, which is why onCreate drops saved fragments.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pageFragments.get(position);
		}

		@Override
		public int getCount() {
			return pageFragments.size();
		}
	}


	/**
	 * Static and holding the activity through a WeakReference, so a queued reminder does not keep
	 * a destroyed activity alive.
	 */
	private static class RestoreReadBookCallback implements ReminderQueue.StartListener {
		WeakReference<Activity> activityRef;
		private RestoreReadBookCallback(Activity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleStart(String key) {
			// Looks up the last read record and its book; a missing record or a book no longer
			// stored leaves book null.
			BookRecord record = CollBookManager.getInstance().getLastReadRecord();
			CollBookBean book = null;
			if (record != null) {
				book = CollBookManager.getInstance().getCollBook(record.getBookId());
			}

			// 不论如何，保证从启动页拉起来不会再拉起来
			ReminderQueue.getInstance().remove("restore_user_last_read_book");

			// Opens the reading screen only when the book exists and the activity is still alive;
			// otherwise the queue is dispatched again so later prompts still get their turn.
			if (book != null && activityRef.get() != null) {
				ReadActivity.start(activityRef.get(), book, false, null, null);
			} else {
				ReminderQueue.getInstance().dispatch(); // 不拉阅读页，就自己点
			}
		}
	}

	/**
	 * Reloads a web page after a failed load: onReceivedError sets loadFailed, and the next time
	 * the page becomes active the flag is cleared and the stored URL is loaded again. Returning
	 * false from shouldOverrideUrlLoading leaves every URL for the web view to load itself.
	 */
	static class WebPageCallback implements FishReaderWebViewFragment.PageStateListener, WebViewClientCallback {
		private boolean loadFailed = false;
		FishReaderWebViewFragment fragment;
		String url;

		WebPageCallback(@NonNull FishReaderWebViewFragment fragment, String url) {
			this.fragment = fragment;
			this.url = url;
		}

		@Override
		public void onPageStateChanged(boolean active) {
			// 上次加载出错，页面重新可用时重新加载
			if (loadFailed && active) {
				loadFailed = false;
				fragment.loadUrl(url);
			}
		}

		@Override
		public void onReceivedError(FishWebView view, int errorCode, String description, String failingUrl) {
			loadFailed = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(FishWebView view, String url) {
			return false;
		}
	}
}

/*
 * Shows the signed-in user's name and VIP state and a list of welfare entries, with an
 * AccountPresenter behind it. initViews keeps the three views that later calls write to.
 * initListeners wires the account and settings rows and subscribes to LoginStateEvent, so any
 * login change redraws the account. initPresenter first draws from LoginManager's cached data,
 * then asks the presenter for fresh account data and calls loadBookList. The presenter's answers
 * arrive in finishUserDetail and finishWelfareAds.
 */
package com.ll.fishreader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.event.LoginStateEvent;
import com.ll.fishreader.login.model.bean.LoginUserBean;
import com.ll.fishreader.model.bean.UserDetail;
import com.ll.fishreader.model.bean.WelfareAd;
import com.ll.fishreader.presenter.AccountPresenter;
import com.ll.fishreader.presenter.contract.AccountContract;
import com.ll.fishreader.ui.activity.MySettingActivity;
import com.ll.fishreader.ui.base.BaseMVPFragment;
import com.ll.fishreader.ui.base.MvpContract;
import com.ll.fishreader.webview.FishReaderWebViewActivity;
import com.ll.paofureader.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The "my" tab: the account (sign-in when signed out), the welfare activities and the way to the
 * settings.
 */
public class MyFragment extends BaseMVPFragment implements AccountContract.View {

    private TextView userNameView;
    private TextView userStateView;
    private LinearLayout welfareList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected MvpContract.MvpPresenter newPresenter() {
        return new AccountPresenter();
    }

    @Override
    protected void initViews(View screen, @Nullable Bundle savedInstanceState, View root) {
        userNameView = screen.findViewById(R.id.my_user_name);
        userStateView = screen.findViewById(R.id.my_user_state);
        welfareList = screen.findViewById(R.id.my_welfare_list);
    }

    @Override
    protected void initListeners() {
        // Tapping the account row opens login only when signed out; a signed-in tap does nothing.
        getView().findViewById(R.id.my_account).setOnClickListener(v -> {
            if (!LoginManager.getInstance().isLoggedIn()) {
                LoginManager.launchLogin(getActivity());
            }
        });
        getView().findViewById(R.id.my_setting).setOnClickListener(v ->
                startActivity(new Intent(v.getContext(), MySettingActivity.class)));
        // observeOn moves the redraw to the main thread, because loadAccount sets TextViews. The
        // subscription is handed to addDisposable.
        addDisposable(EventBus.getInstance().ofType(LoginStateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> loadAccount()));
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // The casts to AccountContract.Presenter assume presenter is the AccountPresenter made in
        // newPresenter.
        loadAccount();
        ((AccountContract.Presenter) presenter).loadBookList();
    }

    private void loadAccount() {
        // Cached data is drawn at once, before any request. A signed-out user sees the login
        // prompt and no account request is made.
        showAccount(LoginManager.getInstance().getUserDetail());
        if (LoginManager.getInstance().isLoggedIn()) {
            ((AccountContract.Presenter) presenter).loadAccount();
        }
    }

    private void showAccount(@Nullable UserDetail detail) {
        LoginUserBean user = LoginManager.getInstance().getUserInfo();
        // With no user, the name shows my_login and the state shows my_login_tip. A signed-in user
        // with vipStatus 1 gets my_vip; a null detail or any other status gives my_normal_user.
        userNameView.setText(user == null ? getString(R.string.my_login) : user.getNickname());
        userStateView.setText(user == null ? R.string.my_login_tip
                : detail != null && detail.getVipStatus() == 1 ? R.string.my_vip : R.string.my_normal_user);
    }

    @Override
    public void finishUserDetail(UserDetail userDetail) {
        showAccount(userDetail);
    }

    @Override
    public void finishWelfareAds(List<WelfareAd> welfareAds) {
        // Clearing first keeps a repeated delivery from stacking duplicate rows. An empty list
        // leaves the section empty.
        welfareList.removeAllViews();
        for (WelfareAd ad : welfareAds) {
            // With attachToRoot false, the list supplies the layout params and the item is added
            // explicitly below. The cast requires item_my_welfare's root to be a TextView.
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_my_welfare, welfareList, false);
            item.setText(ad.getTitle());
            // The lambda captures this ad, so each row opens its own action URL in the in-app web
            // view.
            item.setOnClickListener(v -> FishReaderWebViewActivity.start(v.getContext(), ad.getActionUrl()));
            welfareList.addView(item);
        }
    }

    @Override
    public void showError() {
    }

    @Override
    public void complete() {
    }
}

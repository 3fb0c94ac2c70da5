package com.ll.fishreader.ui.base;

/**
 * The presenter/view pair every screen's contract extends.
 */
public interface MvpContract {

    interface MvpView {
        void showError();

        void complete();
    }

    /** V names the view type for the contract; attachView takes any view (see BasePresenter). */
    interface MvpPresenter<V> {
        void attachView(MvpView view);

        /** The view is going away: the presenter's running work ends. */
        default void detachView() {
        }
    }
}

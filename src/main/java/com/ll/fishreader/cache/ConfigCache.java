/*
 * Holds one app-wide BookConfig fetched from BookRepository. getInstance lazily creates the single
 * cache, loadConfig fetches the config on an io thread and stores it on the main thread, and
 * getConfig reads it back. Until a load has succeeded, getConfig returns null, so callers must
 * call loadConfig first and cope with null. A failed load leaves any earlier value in place.
 */
package com.ll.fishreader.cache;

import android.support.annotation.Nullable;

import com.ll.fishreader.model.bean.config.BookConfig;
import com.ll.fishreader.model.repository.BookRepository;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 此类缓存一些常用的长时间不会发生变化配置
 */
public class ConfigCache {
    /**
     * getInstance uses double-checked locking, which relies on this field being volatile so
     * another thread never sees a partly built instance.
     */
    private static volatile ConfigCache instance;
    /**
     * Written only inside setConfig's synchronized block and read only through synchronized
     * getConfig, so both use this object's monitor.
     */
    private BookConfig config;

    public static ConfigCache getInstance() {
        if (instance == null) {
            synchronized (ConfigCache.class) {
                if (instance == null) {
                    instance = new ConfigCache();
                }
            }
        }
        return instance;
    }

    /**
     * The Disposable is not stored, so the request always runs to completion. Each successful call
     * replaces config with the newest result.
     */
    public void loadConfig() {
        BookRepository.getInstance()
                .getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BookConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BookConfig bookConfig) {
                        setConfig(bookConfig);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void setConfig(BookConfig config) {
        synchronized (this) {
            this.config = config;
        }
    }

    @Nullable
    public synchronized BookConfig getConfig() {
        if (config != null) {
            return config;
        } else {
            return null;
        }
    }
}

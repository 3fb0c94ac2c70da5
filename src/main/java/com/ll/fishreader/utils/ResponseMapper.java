package com.ll.fishreader.utils;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * SingleTransformers for compose(): the work runs on the io scheduler and the result arrives on
 * the main thread. The three names are one transformer.
 */
public class ResponseMapper {
    public static <T> SingleSource<T> extract(Single<T> upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleSource<T> transform(Single<T> upstream) {
        return extract(upstream);
    }

    public static <T> SingleSource<T> map(Single<T> upstream) {
        return extract(upstream);
    }
}

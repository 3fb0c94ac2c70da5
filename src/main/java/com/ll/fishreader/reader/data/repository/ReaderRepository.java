/*
 * Lazily built singleton around ReaderApi that takes the chapter-end recommendation out of its
 * response envelope.
 */
package com.ll.fishreader.reader.data.repository;

import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.reader.module.bean.RecommendResult;

import io.reactivex.Single;

/**
 * The reader's server data: chapter-end recommendations.
 */
public class ReaderRepository {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ReaderRepository instance;

    private final ReaderApi api = NetworkManager.getInstance().create(ReaderApi.class);

    public static ReaderRepository getInstance() {
        if (instance == null) {
            synchronized (ReaderRepository.class) {
                if (instance == null) {
                    instance = new ReaderRepository();
                }
            }
        }
        return instance;
    }

    public Single<RecommendResult> getRecommend(String bookId, int page) {
        // If the response carries no data, map returns null, and RxJava 2 turns that into an error
        // on the Single.
        return api.getRecommend(bookId, page).map(response -> response.data);
    }
}

/*
 * Loads one chapter's text as a list of TxtPage: first from the chapter file on disk, and when
 * that yields nothing, from BookRepository, after which the downloaded text is saved with
 * CollBookManager and read from disk again. load starts the chain, loadFromLocal and
 * loadFromNetwork hand off to each other, and readLocalPages parses the file through the shared
 * PageParser. The outcome is kept in state and pages, and on the paths that finish, the listener
 * gets this request back so it can read them through getState and getPages. A hasTryNetwork flag
 * limits each load to one network attempt.
 */
package com.ll.fishreader.widget.page;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ll.fishreader.bookdetail.model.remote.BookRepository;
import com.ll.fishreader.model.bean.ChapterBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.utils.FileUtil;
import com.ll.fishreader.utils.ResponseMapper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 描述：章节加载任务
 */
public class ChapterLoadRequest {
    private static final String TAG = "LoadRequest";

    /** 闲置态, 还未开始加载 */
    public static final int STATE_IDLE = 0;
    /** 加载状态，正在加载 */
    public static final int STATE_LOADING = 1;
    /** 章节已加载，存在本地 */
    public static final int STATE_LOADED = 2;
    /** 加载错误 */
    public static final int STATE_FAILED = 3;
    /** 章节内容为空 */
    public static final int STATE_EMPTY = 4;

    /**
     * The chapter whose file is read and which is sent to the repository; its getBookId and
     * getChapterId, together with bookId below, locate the file on disk.
     */
    private TxtChapter chapter;
    private String bookId;
    /**
     * Held weakly, so the request does not keep the listener alive; every callback checks get()
     * for null and is skipped once the listener has been collected.
     */
    private WeakReference<ChapterLoadListener> listenerRef;
    private PageParser parser;
    /**
     * Kept from onSubscribe so cancel can dispose an unfinished read or download.
     */
    private Disposable localDisposable;
    private Disposable networkDisposable;
    /**
     * Starts as an empty list and is replaced by the list from each finished local read, which may
     * itself be empty.
     */
    private List<TxtPage> pages;
    /**
     * Holds one of the STATE_ constants: load sets LOADING, and the handlers move it to LOADED,
     * EMPTY, FAILED or back to IDLE.
     */
    private int state = STATE_IDLE;
    private Lock lock = new ReentrantLock(true);

    public ChapterLoadRequest(@NonNull TxtChapter chapter, String bookId, @NonNull ChapterLoadListener listener,
                              @NonNull PageParser parser) {
        this.chapter = chapter;
        this.bookId = bookId;
        this.listenerRef = new WeakReference<ChapterLoadListener>(listener);
        this.parser = parser;
        this.pages = new ArrayList<>();
    }

    /**
     * localChapterOnly stops the fallback to the network. useParseCache is passed unchanged to
     * parser.parse on every read.
     */
    public void load(boolean localChapterOnly, final boolean useParseCache) {
        // Only a request that is already loading is ignored; every other state, LOADED and FAILED
        // included, starts a fresh read.
        if (state == STATE_LOADING) return; // 已经在加载了不再重复处理

        state = STATE_LOADING;
        // hasTryNetwork starts false, so one network fallback is allowed.
        loadFromLocal(localChapterOnly, false, useParseCache);
    }

    /**
     * 优先从本地缓存拿章节文件
     * @param localChapterOnly 是否只拿本地章节
     */
    private void loadFromLocal(final boolean localChapterOnly, final boolean hasTryNetwork, final boolean useParseCache) {
        Log.e("liuchangmin", "555 尝试本地加载章节 "+chapter.getTitle());
        // The read and parse run inside this Single; which thread runs them and where the result
        // arrives depend on ResponseMapper.transform.
        Single.create(new SingleOnSubscribe<List<TxtPage>>() {
            @Override
            public void subscribe(SingleEmitter<List<TxtPage>> e) throws Exception {
                List<TxtPage> pages = readLocalPages(useParseCache);
                // On an empty local result the download is started from here, and the empty list
                // is still emitted; handleLocalPages then returns without notifying, so the
                // listener hears from the network path instead. Example: no file, localChapterOnly
                // false and hasTryNetwork false, so the network is tried.
                if ((pages == null || pages.size() == 0) && !localChapterOnly && !hasTryNetwork) { // 本地加载失败，尝试到网络加载
                    loadFromNetwork(useParseCache);
                }
                e.onSuccess(pages);
            }
        })
                .compose(ResponseMapper::transform)
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        localDisposable = d;
                    }

                    @Override
                    public void onSuccess(Object value) {
                        handleLocalPages((List<TxtPage>) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "something wrong while loading chapter from local!! . chapter is " + chapter.getTitle(), e);
                    }

                    void handleLocalPages(final List<TxtPage> pages) {
                        // This is the same test as in subscribe, so the early return matches the
                        // case where a download was started; state stays LOADING until that
                        // download ends.
                        if ((pages == null || pages.size() == 0) && !localChapterOnly && !hasTryNetwork) {
                            Log.e("liuchangmin", "666 222 本地无缓存的章节 ");
                            return;
                        } else if (pages == null || pages.size() == 0) {
                            // With localChapterOnly and no usable file, the listener is still
                            // called, but it sees STATE_IDLE rather than STATE_EMPTY, so a later
                            // load may fetch the chapter.
                            if (localChapterOnly) { // 本地加载成功，但是没有数据
                                state = STATE_IDLE;
                            } else {
                                state = STATE_EMPTY;
                            }
                        } else {
                            Log.e("liuchangmin", "666 本地有缓存的章节 ");
                            state = STATE_LOADED;
                        }

                        // 已经加载完成
                        ChapterLoadRequest.this.pages = pages;
                        localDisposable = null;
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onChapterLoaded(ChapterLoadRequest.this);
                        }
                    }
                    });
    }

    /**
     * Asks BookRepository for this one chapter on an io thread and handles the reply on the
     * Android main thread.
     */
    private void loadFromNetwork(final boolean useParseCache) {
        Log.e("liuchangmin", "777 尝试网络加载章节 ");
        BookRepository.getInstance()
                .getChapterList(Collections.singletonList(chapter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        networkDisposable = d;
                    }

                    @Override
                    public void onSuccess(Object value) {
                        handleNetworkChapters((List<ChapterBean>) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        networkDisposable = null;
                        Log.e(TAG, "something wrong while loading chapter from net . chapter is " + chapter.getTitle(), e);
                        // A network error ends the chain with FAILED; the pages field is left as
                        // it was.
                        state = STATE_FAILED;
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onChapterLoaded(ChapterLoadRequest.this);
                        }
                    }

                    void handleNetworkChapters(List<ChapterBean> datas) {
                        Log.e("liuchangmin", "888 网络加载章节成功 ");
                        networkDisposable = null;
                        // Only the first returned chapter is used; a null or empty list counts as
                        // no content.
                        ChapterBean chapter = datas != null && datas.size() > 0 ? datas.get(0) : null;
                        if (chapter == null || TextUtils.isEmpty(chapter.getContent())) {
                            // 网络返回的内容为空
                            state = STATE_EMPTY;

                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onChapterLoaded(ChapterLoadRequest.this);
                            }
                        } else { // 从网络加载成功，缓存到本地
                            Log.e("liuchangmin", "999 网络加载章节成功 缓存本地");
                            // Saved under the same book ids and chapter id that openChapterFile
                            // passes to FileUtil.getChapterFile, so the reread below finds this
                            // content.
                            CollBookManager.getInstance().saveChapter(ChapterLoadRequest.this.chapter.getBookId(), bookId,
                                    ChapterLoadRequest.this.chapter.getChapterId(), chapter.getContent());
                            Log.e("liuchangmin", "101010 网络加载章节成功 缓存本地 结束");
                            // 然后再从缓存加载
                            loadFromLocal(false, true, useParseCache);
                        }
                    }
                });
    }

    /**
     * Returns an empty list when the file is missing or when opening or parsing throws, so the
     * caller treats both like a chapter with no local copy.
     */
    private List<TxtPage> readLocalPages(boolean useParseCache) {
        Log.e("liuchangmin", "555 111 尝试本地加载章节 start");
        List<TxtPage> pages = new ArrayList<>();
        try {
            BufferedReader br = openChapterFile();
            if (br == null) {
                Log.e("liuchangmin", "555 333 尝试本地加载章节 end");
                return pages;
            }
            pages = parser.parse(chapter, br, useParseCache);
        } catch (Exception e) {
            Log.e(TAG, "something wrong while loading chapter from local . chapter is " + chapter.getTitle() + parser, e);
        }
        Log.e("liuchangmin", "555 222 尝试本地加载章节 end");
        return pages;
    }

    private BufferedReader openChapterFile() throws FileNotFoundException {
        File file = FileUtil.getChapterFile(chapter.getBookId(), bookId, chapter.getChapterId(), false);
        // A missing file gives null rather than an exception, and readLocalPages turns that into
        // an empty list.
        if (!file.exists()) return null;

        return new BufferedReader(new FileReader(file));
    }

    public int getState() {
        return state;
    }

    @Nullable
    public List<TxtPage> getPages() {
        // The list from the latest finished local read; it is empty before any read finishes.
        return pages;
    }

    /**
     * Disposing both subscriptions stops their pending callbacks; state is not changed here.
     */
    public void cancel() {
        if (localDisposable != null) {
            localDisposable.dispose();
        }
        if (networkDisposable != null) {
            networkDisposable.dispose();
        }
    }
}

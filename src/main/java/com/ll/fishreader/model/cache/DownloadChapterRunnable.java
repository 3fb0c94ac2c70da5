/*
 * Downloads one book's chapter contents on a pool thread and records progress in the book's cache
 * row. run fetches the current chapter list and stores its last index as the total. For sources in
 * Constants.SYNC_CHAPTER_SOURCES it also saves the list. It then either reports the book finished
 * or passes the chapters from the row's currentIndex on to downloadBatches. downloadBatches parses
 * chapters in groups and saves each chapter's text through CollBookManager. After each group it
 * moves currentIndex forward and reports progress through the optional callback. The running flag
 * tells the dispatcher whether the task is live, and it is cleared on every error path and
 * whenever the work ends.
 */
package com.ll.fishreader.model.cache;

import android.text.TextUtils;

import com.ll.fishreader.App;
import com.ll.fishreader.bookdetail.data.BookChapterInfo;
import com.ll.fishreader.bookdetail.model.remote.BookRepository;
import com.ll.fishreader.library.bookparser.BookContentParser;
import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookChapterCache;
import com.ll.fishreader.model.bean.ChapterBean;
import com.ll.fishreader.model.gen.BookChapterCacheBeanDao;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.model.local.DaoManager;
import com.ll.fishreader.utils.Constants;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.page.TxtChapter;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class DownloadChapterRunnable implements Runnable {
    private static final String TAG = "DownloadChapterRunnable";
    /**
     * May be null, since updateChapterCount starts tasks without one; every use below is
     * null-checked.
     */
    private DownloadCallback callback;
    /**
     * Set from creation, as the dispatcher queues the task before a pool thread runs it; cleared
     * by notifyError and by the final action in downloadBatches.
     */
    private volatile boolean running = true;
    /** The list position of the next chapter to download. */
    private int nextIndex;
    /**
     * Chapters parsed and saved per group; progress is written once per group.
     */
    private static final int BATCH_SIZE = 10;
    /**
     * The row as the dispatcher read it when the task was made; only its book id, source and
     * currentIndex are used, while progress is always written to a freshly read row.
     */
    private BookChapterCache cacheRecord;
    private BookChapterCacheBeanDao cacheDao;


    public DownloadChapterRunnable(BookChapterCache cacheRecord, DownloadCallback callback) {
        this.cacheRecord = cacheRecord;
        this.callback = callback;
        cacheDao = DaoManager.getInstance().getDaoSession().getBookChapterCacheBeanDao();
    }

    @Override
    public void run() {
        running = true;
        // The chapter list is fetched again on each run, so chapters added since the row was
        // created are included.
        BookRepository.getInstance().getBookChapters(cacheRecord.getBookId(),cacheRecord.getBookSource(),null,null)
        .subscribe(new SingleObserver<BookChapterInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(BookChapterInfo bookChapterInfo) {
                // A missing or empty list counts as failure, which also keeps chapters.size() - 1
                // below from going negative.
                if(bookChapterInfo == null || bookChapterInfo.getChapters() == null || bookChapterInfo.getChapters().size() == 0){
                    notifyError();
                    return;
                }

                List<BookChapterBean> chapters = bookChapterInfo.getChapters();

                // A fresh row is used rather than cacheRecord, so that update() does not write the
                // snapshot's older currentIndex back over the stored one.
                BookChapterCache record = cacheDao.queryBuilder().where(BookChapterCacheBeanDao.Properties.BookId.eq(cacheRecord.getBookId())).unique();
                if(record != null){
                    record.setTotalCount(chapters.size() - 1);
                    cacheDao.update(record);
                }

                // For these sources the fetched list is saved through CollBookManager, each
                // chapter first tagged with this book's id; for any source, chapter text is saved
                // later in downloadBatches.
                if(Constants.SYNC_CHAPTER_SOURCES.contains(cacheRecord.getBookSource())){
                    for (final BookChapterBean chapter : chapters) {
                        chapter.setBookId(cacheRecord.getBookId());
                    }
                    CollBookManager.getInstance().saveChapterList(chapters);
                }
                // When currentIndex already reaches the last index, nothing is left to download and
                // the book is reported finished.
                if(cacheRecord.getCurrentIndex() < chapters.size() - 1){
                    // Example: currentIndex 40 of 120 chapters starts at list position 40, so
                    // chapter 40 is fetched again along with 41 to 119.
                    downloadBatches(toTxtChapters(chapters,cacheRecord.getBookId(),cacheRecord.getBookSource()),
                            cacheRecord.getBookId(),cacheRecord.getBookSource(),cacheRecord.getCurrentIndex());
                }else{
                    // Cleared before onFinish, so a callback that asks the dispatcher about this
                    // book already sees it as not downloading.
                    running = false;
                    if(callback != null){
                        callback.onFinish(cacheRecord.getBookId());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                notifyError();
            }
        });
    }

    private void notifyError(){
        // Cleared before the callback for the same reason as on the finish path.
        running = false;
        if(callback != null){
            callback.onError(new Exception("下载失败"));
        }
    }

    /**
     * start is used as a list position. With 25 chapters and start 3, the groups are positions
     * 3–12, 13–22 and 23–24. currentIndex is set to the list position of the last chapter saved,
     * so a resume starts there.
     */
    public void downloadBatches(List<TxtChapter> chapters,String bookId,String bookSource,int start){
        // Advanced in doOnNext by each group's parsed size.
        nextIndex = start;
        // emits the chapters from start on in groups of BATCH_SIZE
        Flowable.create(new FlowableOnSubscribe<List<TxtChapter>>() {
            @Override
            public void subscribe(FlowableEmitter<List<TxtChapter>> emitter) {
                // An empty list or a start at or past its end emits no group and completes at
                // once.
                for(int i = start; i < chapters.size(); i += BATCH_SIZE) {
                    List<TxtChapter> batch = new ArrayList<>();
                    for(int j = 0; j < BATCH_SIZE; j++){
                        // Ends the last group early, so it may hold fewer than BATCH_SIZE
                        // chapters.
                        if(i + j >= chapters.size()){
                            break;
                        }
                        batch.add(chapters.get(i + j));
                    }
                    emitter.onNext(batch);
                }
                emitter.onComplete();
            }
        },BackpressureStrategy.BUFFER)
                .flatMapSingle(new Function<List<TxtChapter>, SingleSource<List<ChapterBean>>>() {
                    @Override
                    public SingleSource<List<ChapterBean>> apply(List<TxtChapter> batch) throws Exception {
                        // No scheduler is set in this chain, so parsing runs inside onNext on the
                        // emitting thread and each group is parsed and saved before the next is
                        // emitted.
                        List<ChapterBean> collChapters = BookContentParser.getInstance().parseChapters(App.getAppContext(),batch);
                        if(collChapters == null){
                            // A null result fails the stream: doOnError and then doFinally run,
                            // and no later group is saved.
                            return Single.error(new Throwable("null"));
                        }else{
                            return Single.just(collChapters);
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Clears running and reports the error before doFinally posts the last stored
                // progress.
                notifyError();
            }
        })
                .doOnNext(new Consumer<List<ChapterBean>>() {
                    @Override
                    public void accept(List<ChapterBean> chapterBeans) throws Exception {
                        if(chapterBeans != null){
                            // Advances by the parsed count: start 3 plus a full group of 10 gives
                            // nextIndex 13 and then currentIndex 12.
                            nextIndex += chapterBeans.size();
                            for(ChapterBean chapterBean : chapterBeans){
                                if(chapterBean != null){
                                    // Chapters with no text are not saved but were still counted
                                    // in nextIndex.
                                    if(!TextUtils.isEmpty(chapterBean.getContent())){
                                        CollBookManager.getInstance().saveChapterContent(bookId,bookSource,chapterBean.getChapterId(),chapterBean.getContent());
                                    }
                                }
                            }
                            // Database and callback failures inside this block are logged and do
                            // not end the stream.
                            try{
                                BookChapterCache record = cacheDao.queryBuilder().where(BookChapterCacheBeanDao.Properties.BookId.eq(bookId)).unique();
                                if(record != null){
                                    // Progress advances to the list position of the last
                                    // chapter in the batch.
                                    record.setCurrentIndex(nextIndex - 1);
                                    cacheDao.update(record);
                                }

                                if(callback != null){
                                    callback.onProgress(bookId,record.getCurrentIndex(),record.getTotalCount());
                                }
                            }catch (Exception e){
                                LogUtils.error(e.getMessage());
                            }
                        }
                    }
                }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                if(callback != null){
                    // Runs only when every group was handled without error; doFinally runs after
                    // it.
                    callback.onFinish(cacheRecord.getBookId());
                }
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                // doFinally runs after completion, error or cancellation, and it posts the stored
                // progress once more so the caller sees the final position.
                running = false;
                if(callback != null){
                    BookChapterCache record = cacheDao.queryBuilder().where(BookChapterCacheBeanDao.Properties.BookId.eq(bookId)).unique();
                    if(record != null)
                        callback.onProgress(bookId,record.getCurrentIndex(),record.getTotalCount());
                }
            }
        }).subscribe(chapterBeans -> { }, throwable -> LogUtils.error(throwable));
    }

    private List<TxtChapter> toTxtChapters(List<BookChapterBean> chapterBeanList,String bookId,String bookSource){
        // Keeps list order, so a chapter's position here matches the index stored as currentIndex
        // and totalCount.
        List<TxtChapter> txtChapters = new ArrayList<>(chapterBeanList.size());
        for (BookChapterBean bean : chapterBeanList){
            TxtChapter chapter = new TxtChapter();
            chapter.setBookId(bookId);
            chapter.setTitle(bean.getTitle());
            chapter.setLink(bean.getLink());
            chapter.setChapterId(bean.getChapterId());
            chapter.setBookSource(bookSource);
            txtChapters.add(chapter);
        }
        return txtChapters;
    }

    public BookChapterCache getCacheRecord(){
        return cacheRecord;
    }

    public String getBookId(){
        return cacheRecord.getBookId();
    }

    /**
     * Polled by the dispatcher from other threads, which is why the field is volatile.
     */
    public boolean isRunning(){
        return running;
    }
}

/*
 * Drives the bookshelf screen. It fetches coin info, lists shelf books from CollBookManager, seeds
 * recommended books once, loads a shelf template package, and for logged-in users pulls the remote
 * shelf and reading progress into local storage. Remote book details are merged with local
 * CollBookBean rows through ShelfBookEntry, which keeps local fields and takes the latest chapter
 * from the server. Calls chain: syncRemoteShelf ends in onShelfSynced, which calls syncProgress,
 * and loadBookDetails ends in showBookDetails, which calls loadModulation. Two SharedPrefs flags
 * gate the one-time recommendation seeding and the first shelf cleanup.
 */
package com.ll.fishreader.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ll.fishreader.bookdetail.model.repository.BookDetailRepository;
import com.ll.fishreader.bookshelf.BookShelfInserter;
import com.ll.fishreader.bookshelf.model.bean.BookShelfBean;
import com.ll.fishreader.bookshelf.model.bean.BookShelfCoinInfo;
import com.ll.fishreader.bookshelf.model.bean.BookShelfIds;
import com.ll.fishreader.bookshelf.model.repository.BookShelfRepository;
import com.ll.fishreader.model.local.BookShelfStore;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.modulation.ModulationDataLoader;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.modulation.protocol.base.BookTemplateItemBase;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.presenter.contract.BookShelfContract;
import com.ll.fishreader.ui.base.BasePresenter;
import com.ll.fishreader.utils.DateFormatter;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.SharedPrefs;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class BookShelfPresenter extends BasePresenter<BookShelfContract.I_View> implements BookShelfContract.I_Presenter {
    private static final String TAG = "BookShelfPresenter";

    /**
     * Created once per presenter and reused by every loadModulation call.
     */
    private ModulationDataLoader modulationDataLoader;

    public BookShelfPresenter() {
        modulationDataLoader = new ModulationDataLoader();
    }

    @Override
    public void loadBooks(Context context) {
        // Success hands the coin info to the view and then calls complete. Failure calls showError
        // and logs the message.
        addDisposable(BookShelfRepository.getInstance()
                .getCoinInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBooks, this::showLoadError));
    }

    private void showBooks(BookShelfCoinInfo coinInfo) throws Exception {
        mView.finishCoinInfo(coinInfo);
        mView.complete();
    }

    private void showLoadError(Throwable throwable) throws Exception {
        mView.showError();
        LogUtils.error(throwable.getMessage());
    }

    @Override
    public void loadCollBooks() {
        // The query runs on an io thread because it reads local storage. Errors are dropped, so
        // the view keeps its previous list.
        Single.fromCallable(BookShelfPresenter::queryCollBooks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<CollBookBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(List<CollBookBean> collBookBeans) {
                        showCollBooks(collBookBeans);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Returns the shelf books for the current login state followed by the local-file books. It
     * appends to the list returned by getShelfCollBooks, so that list must accept addAll.
     */
    private static List<CollBookBean> queryCollBooks() throws Exception {
        List<CollBookBean> collBooks = CollBookManager.getInstance().getShelfCollBooks(LoginManager.getInstance().isLoggedIn());
        collBooks.addAll(CollBookManager.getInstance().getLocalCollBooks());
        return collBooks;
    }

    private void showCollBooks(List<CollBookBean> collBooks) {
        mView.finishCollBooks(collBooks);
    }

    @Override
    public void requestRecommend() {
        // The flag is set only in showRecommend after a successful save. A failed request
        // therefore leaves it false, and the request is tried again on the next call.
        if (!SharedPrefs.getInstance().getBoolean("request_shelf_recommend", false)) {
            BookShelfRepository.getInstance()
                    .getRecommendBooks()
                    .map(BookShelfPresenter::buildShelfBooks)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<CollBookBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onSuccess(List<CollBookBean> collBookBeans) {
                            showRecommend(collBookBeans);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Runs on an io thread inside map. Each detail becomes a recommended, in-shelf CollBookBean,
     * reusing the stored row when one exists. Each book is registered in BookShelfStore by id,
     * title and author, and the whole batch is saved in one saveCollBooks call. An empty detail
     * list returns an empty list.
     */
    private static ArrayList<CollBookBean> buildShelfBooks(List<BookDetailBean> details) throws Exception {
        ArrayList<CollBookBean> newCollBooks = new ArrayList<>();
        for (BookDetailBean detail : details) {
            ShelfBookEntry bookEntry = new ShelfBookEntry(detail);
            bookEntry.collBook.setRecommended(true);
            bookEntry.collBook.setInShelf(true);
            newCollBooks.add(bookEntry.collBook);
            BookShelfStore.getInstance().addBook(
                    bookEntry.collBook.getId(),
                    bookEntry.collBook.getTitle(),
                    bookEntry.collBook.getAuthor()
            );
        }
        CollBookManager.getInstance().saveCollBooks(newCollBooks);
        return newCollBooks;
    }

    /**
     * The view refreshes from storage, where buildShelfBooks has already written the books.
     * Setting the flag here stops later requestRecommend calls from fetching again.
     */
    private void showRecommend(List<CollBookBean> collBooks) {
        mView.refreshShelf();
        SharedPrefs.getInstance().putBoolean("request_shelf_recommend", true);
    }

    @Override
    public void loadModulation() {
        // A failure in the load or in filterOwnedPackage reaches showModulationError, which passes
        // a null template list to the view.
        addDisposable(
                modulationDataLoader
                        .reloadIndexPackage("yyzs_book_shelf", "0")
                        .map(BookShelfPresenter::filterOwnedPackage)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::showModulation,
                                this::showModulationError
                        )
        );
    }

    /**
     * A null package is returned as is, and so is one with no templates or with no items in its
     * first template. Only the first item of the first template is compared, by book id, against
     * every book from getCollBooks for the current login state. For example, a first item with
     * book id "b1" while the shelf holds "b1" yields a new, empty ModulationIndexPackage.
     */
    private static ModulationIndexPackage filterOwnedPackage(ModulationIndexPackage modulationIndexPackage) throws Exception {
        if (modulationIndexPackage == null) {
            return modulationIndexPackage;
        }
        List<TemplateBase> templateList = modulationIndexPackage.getTemplateList();
        if (templateList != null && templateList.size() > 0) {
            if (templateList.get(0).getItems() != null && templateList.get(0).getItems().size() > 0) {
                List<CollBookBean> bookList = CollBookManager.getInstance().getCollBooks(LoginManager.getInstance().isLoggedIn());
                // The cast assumes the first item is a BookTemplateItemBase. Any other item type
                // throws ClassCastException inside map, which ends in showModulationError.
                BookTemplateItemBase item = (BookTemplateItemBase) templateList.get(0).getItems().get(0);

                //第一本书已在书架上时返回空的包
                for (int i = 0; i < bookList.size(); i++) {
                    if (item.getBookDetailBean().getBookId().equals(bookList.get(i).getId())) {
                        return new ModulationIndexPackage();
                    }
                }
            }
        }
        return modulationIndexPackage;
    }

    private void showModulation(ModulationIndexPackage indexPackage) throws Exception {
        mView.finishModulation(indexPackage.getTemplateList());
    }

    private void showModulationError(Throwable throwable) throws Exception{
        // Any failure of the load or the filter ends here with a null template list instead of an
        // error message.
        mView.finishModulation(null);
    }

    @Override
    public void syncRemoteShelf() {
        //用户未登录
        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }

        // Fetches the remote shelf's book ids, fetches details for them, merges and saves them,
        // then returns to the main thread. Only the first subscribeOn chooses the subscribing
        // thread, and observeOn(io) makes saveRemoteBooks run on an io thread.
        BookShelfRepository.getInstance()
                .getShelfBookIds()
                .flatMap(BookShelfPresenter::requestBookDetails)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(BookShelfPresenter::saveRemoteBooks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<CollBookBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(List<CollBookBean> collBookBeans) {
                        onShelfSynced(collBookBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the inserter still runs with the presenter's disposables, as
                        // on success. The shelf is not refreshed and progress is not synced.
                        BookShelfInserter.insert(mDisposable);
                    }
                });
    }

    /**
     * Joins non-empty ids with a trailing comma, skipping null or empty ones: ["a", "", "b"] gives
     * "a,b,". An empty id list sends an empty string.
     */
    private static SingleSource<List<BookDetailBean>> requestBookDetails(BookShelfIds shelf) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (String id : shelf.getBookIds()) {
            if (!TextUtils.isEmpty(id)) {
                ids.append(id).append(",");
            }
        }

        return BookDetailRepository.getInstance().getBooksInfo(ids.toString());
    }

    /**
     * Books with no stored row are new arrivals from the remote shelf. They are marked synced, not
     * recommended and not off-shelf, and registered in BookShelfStore. Books already stored keep
     * those flags. Every book, new or old, is set in-shelf, and the whole list is saved in one
     * call.
     */
    private static ArrayList<CollBookBean> saveRemoteBooks(List<BookDetailBean> details) throws Exception {
        ArrayList<CollBookBean> newCollBooks = new ArrayList<>();
        for (BookDetailBean detail : details) {
            ShelfBookEntry bookEntry = new ShelfBookEntry(detail);
            if (!bookEntry.inShelf){
                bookEntry.collBook.setSynced(true);
                bookEntry.collBook.setRecommended(false);
                bookEntry.collBook.setOffShelf(false);
                BookShelfStore.getInstance().addBook(
                        bookEntry.collBook.getId(),
                        bookEntry.collBook.getTitle(),
                        bookEntry.collBook.getAuthor()
                );
            }
            bookEntry.collBook.setInShelf(true);
            newCollBooks.add(bookEntry.collBook);
        }
        CollBookManager.getInstance().saveCollBooks(newCollBooks);
        return newCollBooks;
    }

    /**
     * Order matters here: the view first shows the saved books, then BookShelfInserter runs, then
     * progress is fetched for the now-complete shelf.
     */
    private void onShelfSynced(List<CollBookBean> collBookBeans) {
        mView.refreshShelf();
        BookShelfInserter.insert(mDisposable);
        syncProgress();
    }

    @Override
    public void loadBookDetails() {
        // With no stored books, only a refresh happens: no detail request is sent and
        // loadModulation is not reached.
        List<CollBookBean> bookList = CollBookManager.getInstance().getCollBooks(LoginManager.getInstance().isLoggedIn());
        if (bookList == null || bookList.isEmpty()) {
            mView.refreshShelf();
            return;
        }

        StringBuilder idBuilder = new StringBuilder();
        for (CollBookBean book : bookList) {
            // Null books and empty ids are skipped, and ids are joined with a trailing comma, for
            // example "a,b,".
            if (book == null || TextUtils.isEmpty(book.getId())) continue;
            idBuilder.append(book.getId()).append(",");
        }

        BookDetailRepository.getInstance().getBooksInfo(idBuilder.toString())
                .map(this::saveBooks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<CollBookBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(List<CollBookBean> collBookBeans) {
                        showBookDetails(collBookBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shown for any failure, including an exception thrown while saveBooks
                        // writes to storage.
                        mView.showMessage("网络连接失败");
                    }
                });
    }

    private void showBookDetails(List<CollBookBean> bookList) {
        // loadModulation starts only after a successful detail refresh, so filterOwnedPackage
        // compares against the updated shelf.
        mView.refreshShelf();
        loadModulation();
    }

    /**
     * Runs on an io thread. Every returned detail becomes a merged CollBookBean. cleanShelf then
     * compares the stored rows against this list and saves its own changes, and the merged rows
     * are saved after it.
     */
    private ArrayList<CollBookBean> saveBooks(List<BookDetailBean> bookDetailBeans) throws Exception {
        ArrayList<CollBookBean> collBooks = new ArrayList<>();
        for (BookDetailBean detailBean : bookDetailBeans) {
            CollBookBean collBook = new ShelfBookEntry(detailBean).collBook;
            collBooks.add(collBook);
        }
        cleanShelf(collBooks);
        CollBookManager.getInstance().saveCollBooks(collBooks);
        return collBooks;
    }

    /**
     * While the flag is unset, the call sets it and then removes books missing from the online
     * result. Every later call only marks such books off-shelf.
     */
    private void cleanShelf(List<CollBookBean> onlineBooks) {
        if (!SharedPrefs.getInstance().getBoolean("delete_out_of_shelves", false)) {
            SharedPrefs.getInstance().putBoolean("delete_out_of_shelves", true);
            removeOutOfShelf(onlineBooks);
        } else {
            markOutOfShelf(onlineBooks);
        }
    }

    /**
     * Every stored row is rewritten: offShelf becomes true when its id is absent from onlineBooks
     * and false when present. For example, stored a, b, c with online a, c marks b off-shelf and
     * clears the mark on a and c.
     */
    private void markOutOfShelf(List<CollBookBean> onlineBooks) {
        Set<String> onlineIds = new HashSet<>();
        for (CollBookBean onlineBook : onlineBooks) {
            onlineIds.add(onlineBook.getId());
        }

        List<CollBookBean> offLineBooks = new ArrayList<>();
        List<CollBookBean> localBooks = CollBookManager.getInstance().getAllCollBooks();
        for (CollBookBean localBook : localBooks) {
            if (!onlineIds.contains(localBook.getId())) {
                localBook.setOffShelf(true);
            } else {
                localBook.setOffShelf(false);
            }
            offLineBooks.add(localBook);
        }

        CollBookManager.getInstance().saveCollBooks(offLineBooks);
    }

    /**
     * Only rows missing online are changed and saved, losing both inShelf and synced. For example,
     * stored a, b, c with online a, c saves just b, with inShelf false. The change goes through
     * saveCollBooks, not a delete call.
     */
    private void removeOutOfShelf(List<CollBookBean> onlineBooks) {
        Set<String> onlineIds = new HashSet<>();
        for (CollBookBean onlineBook : onlineBooks) {
            onlineIds.add(onlineBook.getId());
        }

        List<CollBookBean> offLineBooks = new ArrayList<>();
        List<CollBookBean> localBooks = CollBookManager.getInstance().getAllCollBooks();
        for (CollBookBean localBook : localBooks) {
            if (!onlineIds.contains(localBook.getId())) {
                localBook.setInShelf(false);
                localBook.setSynced(false);
                offLineBooks.add(localBook);
            }
        }
        CollBookManager.getInstance().saveCollBooks(offLineBooks);
    }

    @Override
    public void syncProgress() {
        // Progress is synced only for a logged-in user with at least one book. The ids are
        // comma-joined with a trailing comma, as in requestBookDetails.
        if (!LoginManager.getInstance().isLoggedIn()) return;
        List<CollBookBean> collBooks = CollBookManager.getInstance().getCollBooks(LoginManager.getInstance().isLoggedIn());
        if (collBooks != null && collBooks.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < collBooks.size(); ++i) {
                builder.append(collBooks.get(i).getId());
                builder.append(",");
            }

            // parseProgress writes the records on the io thread, so the view refreshes only after
            // every record for this response has been handled.
            BookShelfRepository.getInstance()
                    .getReadProgress(builder.toString())
                    .map(this::parseProgress)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onSuccess(String jsonStr) {
                            showProgress(jsonStr);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.error(e.getMessage());
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * For each shelf book, the JSON value under its id is parsed into a BookShelfBean; a missing
     * key gives optString "", which Gson turns into null, so that book is skipped. With no stored
     * record, a new record with read count 0 is written. With a stored record, progress is applied
     * only when the remote updateTime is later than the book's updated time parsed as
     * yyyy-MM-dd'T'HH:mm:ss; for example, 1000 against 900 applies it. Exceptions are logged per
     * book, and the input string is returned unchanged.
     */
    private String parseProgress(String jsonStr) throws Exception {
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObject = new JSONObject(jsonStr);
            com.google.gson.Gson gson = new com.google.gson.Gson();
            for (CollBookBean collBook : CollBookManager.getInstance().getCollBooks(LoginManager.getInstance().isLoggedIn())) {
                BookShelfBean progress = gson.fromJson(jsonObject.optString(collBook.getId()), BookShelfBean.class);
                if (progress != null) {
                    try {
                        BookRecord record = CollBookManager.getInstance().getBookRecord(collBook.getId());
                        if (record == null) {
                            BookRecord newRecord = new BookRecord();
                            newRecord.setReadCount(0);
                            applyProgress(collBook, progress, newRecord);
                        } else if (progress != null && progress.getUpdateTime() > DateFormatter.parseDate(collBook.getUpdated(), "yyyy-MM-dd'T'HH:mm:ss").getTime()) {
                            applyProgress(collBook, progress, record);
                        }
                    } catch (Exception e) {
                        LogUtils.error(e.getMessage());
                    }
                    // Every book that got a progress entry loses its recommended mark, even when
                    // its record was left as it was.
                    if(collBook.isRecommended()){
                        collBook.setRecommended(false);
                        CollBookManager.getInstance().saveCollBook(collBook);
                    }
                }
            }
        }
        return jsonStr;
    }

    /**
     * The chapter arrives as a string and goes through Integer.parseInt. A non-numeric value
     * throws before saveBookRecord, and parseProgress's catch logs it, leaving that book's record
     * unchanged.
     */
    private void applyProgress(CollBookBean collBook, BookShelfBean progress, BookRecord record) {
        record.setBookId(collBook.getId());
        record.setChapter(Integer.parseInt(progress.getChapter()));
        record.setPagePos(progress.getPagePos());
        record.setStartPos(progress.getStartPos());
        CollBookManager.getInstance().saveBookRecord(record);
    }

    private void showProgress(String jsonStr) {
        mView.refreshShelf();
    }

    /**
     * Merges one remote BookDetailBean with the stored CollBookBean of the same id, and records
     * whether a stored row existed.
     */
    private static class ShelfBookEntry {
        private BookDetailBean detailBean;
        private CollBookBean collBook;
        private boolean inShelf;

        /**
         * A stored row is reused. Its update flag is set true when it was already true, or when
         * its last chapter is non-null and differs from the online one; otherwise it is set false.
         * For example, stored "10" against online "11" sets it true. Without a stored row, the
         * online conversion is used and inShelf is false.
         */
        public ShelfBookEntry(BookDetailBean details) {
            this.detailBean = details;
            CollBookBean local = CollBookManager.getInstance().getCollBook(details.getBookId());
            CollBookBean online = details.toCollBook();
            if (local != null) {
                //已标记更新或本地最新章节与在线不一致时，标记为有更新
                if (!(local.isUpdate() || local.getLastChapter() != null && !local.getLastChapter().equals(online.getLastChapter()))){
                    local.setUpdate(false);
                }else{
                    local.setUpdate(true);
                }
                this.inShelf = true;
            } else {
                this.inShelf = false;
                local = online;
            }
            collBook = local;

            // These run after the comparison above, so the check still sees the old stored chapter
            // before it is overwritten.
            collBook.setLastChapter(details.getLastChapter());
            collBook.setLastChapterId(details.getLastChapterId());
        }

        public boolean isInShelf() {
            return inShelf;
        }

        public CollBookBean getCollBook() {
            return collBook;
        }

        public BookDetailBean getDetailBean() {
            return detailBean;
        }
    }

}

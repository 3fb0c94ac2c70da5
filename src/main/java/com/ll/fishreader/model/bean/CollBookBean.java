/*
 * Describes one kept book and moves it three ways: Gson fills the fields from JSON keys,
 * writeToParcel and the Parcel constructor copy it between Android components, and the setters let
 * code build or change it. The two date strings use DATE_PATTERN, and initDefaults fills only
 * those still null. The nine boolean flags travel in the parcel as one array whose slot order must
 * match on both sides. The chapter list never travels with the book. Several accessors share a
 * field: getId and getBookId, setUpdate and setUpdated(boolean), isAutoUpdate and isInShelf.
 */
package com.ll.fishreader.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A book the app keeps: on the shelf, read, or imported. Stored by CollBookManager (table
 * COLL_BOOK_BEAN), handed to the reader as a Parcelable, and read from the server by Gson.
 * updated and lastRead are dates written "yyyy-MM-dd'T'HH:mm:ss"; isUpdate means new chapters.
 */
public class CollBookBean implements Parcelable {
    /**
     * The pattern has no zone or offset part, so text written by initDefaults is in the device's
     * default time zone and carries nothing that says which zone.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    @SerializedName("book_id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("author")
    private String author;
    @SerializedName("cover")
    private String cover;
    @SerializedName("status")
    private int status;
    @SerializedName("copyright_cp_id")
    private String copyrightCpId;
    @SerializedName("operation_cp_id")
    private String operationCpId;
    @SerializedName("read_param")
    private String readParam;
    @SerializedName("last_chapter")
    private String lastChapter;
    @SerializedName("last_chapter_id")
    private String lastChapterId;
    @SerializedName("updated")
    private String updated;
    @SerializedName("last_read")
    private String lastRead;
    @SerializedName("is_update")
    private boolean isUpdate;
    @SerializedName("is_local")
    private boolean isLocal;
    @SerializedName("need_sync")
    private boolean needSync;
    @SerializedName("is_recommended")
    private boolean recommended;
    @SerializedName("in_shelf")
    private boolean inShelf;
    @SerializedName("is_synced")
    private boolean synced;
    @SerializedName("off_shelf")
    private boolean offShelf;
    @SerializedName("is_operated")
    private boolean operated;
    @SerializedName("is_online")
    private boolean online;

    /**
     * The chapter list while the book is open; it is neither stored with the book nor parcelled.
     */
    private transient List<BookChapterBean> chapters;

    /**
     * Gson can build through this no-argument constructor; every field starts null, 0 or false
     * until set.
     */
    public CollBookBean() {
    }

    /**
     * Fills the dates a new book needs: both are now when unset.
     */
    public void initDefaults() {
        // Locale.US keeps the digits ASCII whatever the device language is. A single timestamp is
        // taken, so when both dates are unset they get the same value.
        String now = new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
        // Only null counts as unset, so a date already filled by Gson or a setter is never
        // overwritten.
        if (updated == null) {
            updated = now;
        }
        if (lastRead == null) {
            lastRead = now;
        }
    }

    public String getId() {
        return id;
    }

    public String getBookId() {
        // Reads the same field as getId; setBookId is the one writer for both names.
        return id;
    }

    public void setBookId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * 1 means the book is finished.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCopyrightCpId() {
        return copyrightCpId;
    }

    public void setCopyrightCpId(String copyrightCpId) {
        this.copyrightCpId = copyrightCpId;
    }

    public String getOperationCpId() {
        return operationCpId;
    }

    public void setOperationCpId(String operationCpId) {
        this.operationCpId = operationCpId;
    }

    public String getReadParam() {
        return readParam;
    }

    public void setReadParam(String readParam) {
        this.readParam = readParam;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public String getLastChapterId() {
        return lastChapterId;
    }

    public void setLastChapterId(String lastChapterId) {
        this.lastChapterId = lastChapterId;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public void setUpdated(boolean update) {
        // This overload writes the isUpdate flag, not the date: setUpdated(true) and
        // setUpdated(String) change different fields.
        isUpdate = update;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * A book on the shelf follows the updates of its chapters.
     */
    public boolean isAutoUpdate() {
        // No field of its own, so setInShelf(false) turns this off as well.
        return inShelf;
    }

    public boolean isNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isInShelf() {
        return inShelf;
    }

    public void setInShelf(boolean inShelf) {
        this.inShelf = inShelf;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isOffShelf() {
        return offShelf;
    }

    public void setOffShelf(boolean offShelf) {
        this.offShelf = offShelf;
    }

    public boolean isOperated() {
        return operated;
    }

    public void setOperated(boolean operated) {
        this.operated = operated;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setChapters(List<BookChapterBean> chapters) {
        // A book rebuilt from a parcel or from JSON comes back with this list null, so it must be
        // set again after either path.
        this.chapters = chapters;
    }

    protected CollBookBean(Parcel in) {
        // Reads values in exactly the order writeToParcel wrote them. A parcel carries no field
        // names, so adding or moving a field on only one side shifts every later value.
        id = in.readString();
        title = in.readString();
        author = in.readString();
        cover = in.readString();
        status = in.readInt();
        copyrightCpId = in.readString();
        operationCpId = in.readString();
        readParam = in.readString();
        lastChapter = in.readString();
        lastChapterId = in.readString();
        updated = in.readString();
        lastRead = in.readString();
        // Sized 9 to match the array writeToParcel writes. readBooleanArray throws when the
        // written length differs, so adding a flag means changing both this size and that array.
        boolean[] flags = new boolean[9];
        in.readBooleanArray(flags);
        // Slot i here must be the same flag as slot i in writeToParcel, from slot 0 isUpdate
        // through slot 8 online.
        isUpdate = flags[0];
        isLocal = flags[1];
        needSync = flags[2];
        recommended = flags[3];
        inShelf = flags[4];
        synced = flags[5];
        offShelf = flags[6];
        operated = flags[7];
        online = flags[8];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twelve strings and the status int in the order the Parcel constructor reads them,
        // then the nine flags as one array; chapters is left out.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(cover);
        dest.writeInt(status);
        dest.writeString(copyrightCpId);
        dest.writeString(operationCpId);
        dest.writeString(readParam);
        dest.writeString(lastChapter);
        dest.writeString(lastChapterId);
        dest.writeString(updated);
        dest.writeString(lastRead);
        dest.writeBooleanArray(new boolean[]{isUpdate, isLocal, needSync, recommended, inShelf,
                synced, offShelf, operated, online});
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this public static CREATOR when it rebuilds books from a parcel, single ones
     * through createFromParcel and arrays through newArray.
     */
    public static final Creator<CollBookBean> CREATOR = new Creator<CollBookBean>() {
        @Override
        public CollBookBean createFromParcel(Parcel in) {
            return new CollBookBean(in);
        }

        @Override
        public CollBookBean[] newArray(int size) {
            // Returns an array of nulls that the parcel code then fills slot by slot.
            return new CollBookBean[size];
        }
    };
}

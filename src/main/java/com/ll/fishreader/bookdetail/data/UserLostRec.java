/*
 * One entry of the user_lost_rec list in the chapter reply: two integers read by Gson from the
 * keys shown, each left at the int default of 0 when its key is missing.
 */
package com.ll.fishreader.bookdetail.data;

import com.google.gson.annotations.SerializedName;

public class UserLostRec {
    @SerializedName("user_lost_chapter_id")
    int userLostChapterId;
    @SerializedName("user_lost_rec_type")
    int userLostRecType;

    public int getUserLostChapterId() {
        return userLostChapterId;
    }

    public void setUserLostChapterId(int userLostChapterId) {
        this.userLostChapterId = userLostChapterId;
    }

    public int getUserLostRecType() {
        return userLostRecType;
    }

    public void setUserLostRecType(int userLostRecType) {
        this.userLostRecType = userLostRecType;
    }
}

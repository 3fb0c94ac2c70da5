package com.ll.fishreader.active

import com.google.gson.annotations.SerializedName

/**
 * A notice of the server's notice bar. popTime is "HH:mm:ss", or "0" for "show at once".
 */
data class NoticeData(
    @SerializedName("title") var title: String? = null,
    @SerializedName("brief") var brief: String? = null,
    @SerializedName("action_url") var actionUrl: String? = null,
    @SerializedName("image_url") var imageUrl: String? = null,
    @SerializedName("pop_time") var popTime: String? = null,
    @SerializedName("notice_type") var noticeType: Byte = 0
)

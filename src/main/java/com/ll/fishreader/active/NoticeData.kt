package com.ll.fishreader.active

import com.google.gson.annotations.SerializedName

/**
 * A notice of the notice bar (/Index/getNoticeBarInfo), also shown as a notification. popTime is
 * "HH:mm:ss", or "0" for at once; noticeType 1 is the notice shown on the active card. Compared by
 * value, so equal notices share one notification id.
 */
data class NoticeData(
        @SerializedName("title") val title: String = "",
        @SerializedName("brief") val brief: String = "",
        @SerializedName("action_url") val actionUrl: String = "",
        @SerializedName("image_url") val imageUrl: String = "",
        @SerializedName("pop_time") val popTime: String = "0",
        @SerializedName("notice_type") val noticeType: Byte = 0
)

/*
 * Shows NoticeData as a local notification via NotificationManager and classifies notification
 * types as activation notices.
 */
package com.ll.fishreader.active

import android.content.Context
import com.ll.fishreader.push.NotificationManager

private const val TAG = "Active"

object ActiveNotifier {

/**
 * 以通知形式展示NoticeData
 */
@JvmStatic
fun notifyNoticeData(
        context: Context,
        data: NoticeData
) {
    val notificationEntity = NotificationManager.NotificationEntity()
    // hashCode doubles as push id and notification id below, so equal NoticeData values share one
    // id.
    notificationEntity.pushId = data.hashCode()
    notificationEntity.title = data.title
    notificationEntity.content = data.brief
    notificationEntity.link = data.actionUrl
    notificationEntity.notificationId = data.hashCode()
    notificationEntity.source = TAG
    // Type 2 is accepted by fromActive below.
    notificationEntity.type = 2
    NotificationManager.getInstance(context).showNotification(notificationEntity)
}

/**
 * 判断通知类型是否属于激活通知
 */
@JvmStatic
fun fromActive(type: Int): Boolean {
    return type == 1 || type == 2
}
}

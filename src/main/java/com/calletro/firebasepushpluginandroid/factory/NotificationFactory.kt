/*
 * Contract for building single and custom-group notifications from push data, with a small icon id
 * and generated ids.
 */
package com.calletro.firebasepushpluginandroid.factory

import android.app.Notification
import push.NotificationData

interface NotificationFactory {

    val smallIconId: Int

    fun createNotification(data: NotificationData): Notification

    fun createCustomGroupNotification(data: NotificationData): Notification

    fun generateNotificationId(): Int
}

package com.velvoro.module.rate

import android.app.Activity

import com.ully.android.StatLog

/**
 * Schedules the rating check on one shared RateHandler, or shows the dialog at once when forced.
 */
object RateManager {

        /**
     * 评分弹窗handler
     */
    val handler = RateHandler()

    /**
     * 延迟发送弹窗mesage标识
     */
    val checkMessageWhat = RateDialog::javaClass.hashCode()


    /**
     * 定时弹出评分框
     */
    @JvmStatic
    fun scheduleRate(context: Activity, from: String, delay: Long) {
        scheduleRate(context, from, delay, false)
    }

    /**
     * 定时弹出评分框
     */
    @JvmStatic
    fun scheduleRate(context: Activity, from: String, delay: Long, force: Boolean) {
        if (context.isFinishing) {
            return
        }

        // Forcing skips both the delay and every canShowRate gate.
        if (force) {
            val dialog = RateDialog(context)
            dialog.showFrom(from)
            StatLog.log("GpReview", "强制弹窗")
            return
        }
        StatLog.log("GpReview", "交互")

        // Only one check is pending at a time. Calls with delay 5000 and then 2000 leave just the
        // second, which fires 2000 ms after it with its own source and activity.
        if (handler.hasMessages(checkMessageWhat)) {
            //remove already planed task to avoid duplicate request
            handler.removeMessages(checkMessageWhat)
        }

        handler.setRateFrom(from)
        handler.setActivity(context)
        handler.sendEmptyMessageDelayed(checkMessageWhat, delay)
    }
}

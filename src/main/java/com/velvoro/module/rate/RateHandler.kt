/*
 * Runs on the main thread; when a delayed check message arrives, it shows the rating dialog if
 * every gate in canShowRate passes. RateManager sets the source and the activity, then posts the
 * message. The activity is held weakly, so if it has been collected the message does nothing. The
 * dialog reports back through setDialogShowing, which keeps a second dialog from opening while one
 * is up.
 */
package com.velvoro.module.rate

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.ully.android.NetworkUtils
import com.ully.android.StatLog

import unnamed.ConfigManager
import unnamed.AdManager

import java.lang.ref.WeakReference

class RateHandler : Handler(Looper.getMainLooper()) {

    private var activityRef: WeakReference<Activity>? = null

    /**
     * 是否处于弹窗展示状态，防止弹窗同时弹出
     */
    private var dialogShowing = false

    /**
     * Source of the latest scheduled request, read when the message fires rather than when it was
     * posted.
     */
    private var rateFrom = ""

    /**
     * Config id used both to read GpReviewConfig and to request it when it is missing.
     */
    private var configId = 891

    fun setDialogShowing(showing: Boolean) {
        dialogShowing = showing
    }

    fun setRateFrom(from: String) {
        rateFrom = from
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        // Ignores other message codes, and messages that arrive before any activity was set.
        if (msg.what != RateManager.checkMessageWhat || activityRef == null) {
            return
        }

        val activity = activityRef!!.get() ?: return

        tryShowRate(activity)
    }

    fun setActivity(context: Activity) {
        activityRef = WeakReference(context)
    }

    private fun tryShowRate(context: Activity): Boolean {
        //到时间执行评分弹窗
        if (!canShowRate(context, rateFrom)) {
            return false
        }

        showRate(context, rateFrom)

        return true
    }

    /**
     * 是否可以弹出五星好评弹窗
     * 可以弹返回true, 其他的返回false
     */
    fun canShowRate(context: Activity, from: String): Boolean {
        //没网不处理
        StatLog.log("GpReview", "开始检测")
        if (!NetworkUtils.isConnected(context)) {
            StatLog.log("GpReview", "no net")
            return false
        }
        //隐私授权先不弹出
        if (!AdManager.getInstance().isPrivacyShown()) {
            StatLog.log("GpReview", "隐私弹窗还没展示")
            return false
        }
        val reviewState = GpReviewState.getInstance()
        if (reviewState.isReviewSucceeded) {
            StatLog.log("GpReview", "has Reviewed")
            return false
        }

        // A missing config starts a request and fails this check, so a later scheduled check can
        // find it.
        val rateBean = ConfigManager.getInstance().getConfig(
            configId,
            GpReviewConfig::class.java
        )

        if (rateBean == null) {
            StatLog.log("GpReview", "AB bean = null")
            ConfigManager.getInstance().requestConfig(configId)
            return false
        }

        //总开关
        if (rateBean.adSwitch != 1) {
            StatLog.log("GpReview", "funSwitch != 1")
            return false
        }

        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)


        // Without package info there is no install time, so the check fails.
        if (packageInfo != null) {
            //距离该包第一次安装时间
            val firstInstall = packageInfo.firstInstallTime
            // funRateTime below picks the source: 1 allows only "photo", 2 allows only "edit", and
            // any other value allows both.
            val currentTime = System.currentTimeMillis()

            //类型不匹配
            if (rateBean.funRateTime == 1 && "photo" != from ||
                rateBean.funRateTime == 2 && "edit" != from
            ) {
                StatLog.log("GpReview", "类型不匹配")
                return false
            }

            // funRateTop is in seconds since first install; for example, 86400 waits one day.
            if (Math.abs(currentTime - firstInstall) < rateBean.funRateTop * 1000L) {
                StatLog.log("GpReview", "Length of installation is not enough " + rateBean.funRateTop)
                return false
            }
            // funRateAgain is in minutes since the last refusal, e.g. 30 needs 1,800,000 ms.
            if (Math.abs(currentTime - reviewState.lastRefusedTime) < rateBean.funRateAgain * 60L * 1000) {
                StatLog.log("GpReview", "previous show  is not enough " + rateBean.funRateAgain)
                return false
            }

            // funRateTimes caps refusals; with 3, a third refusal stops all further prompts.
            if (reviewState.refusedCount >= rateBean.funRateTimes) {
                StatLog.log(
                    "GpReview",
                    "showTimes [" + reviewState.refusedCount + "] is over  " + rateBean.funRateTimes
                )
                return false
            }

            // dialogShowing is set by RateDialog.showFrom and cleared by its dismiss.
            if (context.isFinishing || dialogShowing) {
                StatLog.log("GpReview", "showing or activity is finish")
                return false
            }

            return true
        }

        return false
    }

    /**
     * 展示五星好评弹窗
     */
    fun showRate(context: Activity, from: String) {
        // Called after canShowRate, which returns false while this config is missing, so the
        // config read here has already been found once.
        val dialog = RateDialog(context)
        val config: GpReviewConfig =
            ConfigManager.getInstance()
                .getConfig(configId, GpReviewConfig::class.java)
        dialog.setRateBean(config)
        dialog.showFrom(from)
    }
}

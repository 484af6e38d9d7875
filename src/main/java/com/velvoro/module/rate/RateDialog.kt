/*
 * Shows a five-star rating prompt. Tapping a star lights that star and every star before it. Only
 * a five-star pick reveals the rate button, which opens this app's store page and marks the review
 * done; lower picks select the feedback button, which sends a feedback mail instead. Each star tap
 * replaces the pending star event. dismiss sends that event, records a refusal unless the review
 * already succeeded, and clears the showing flag on RateManager's handler. Open the dialog with
 * showFrom, since that starts the hand hint and sets that flag.
 */
package com.velvoro.module.rate

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.orange.integral.R
import com.ully.android.LinkUtils

import unnamed.MailHelper
import unnamed.StatEvent

class RateDialog(private val activity: Activity) : Dialog(activity, R.style.TransparentDialog),
    View.OnClickListener {

    /**
     * Moves the hand hint from -21 to 0 and back every 800 ms with no end; showFrom starts it, and
     * the first star tap or dismiss cancels it.
     */
    private lateinit var handAnimator: ObjectAnimator

    private lateinit var rateButton: Button
    private lateinit var feedbackButton: Button
    private lateinit var firstStar: View
    private lateinit var secondStar: View
    private lateinit var thirdStar: View
    private lateinit var fourthStar: View
    private lateinit var fifthStar: View
    private lateinit var handView: View
    private lateinit var closeButton: View
    private lateinit var descText: TextView

    /**
     * Shared review record: dismiss reads it to decide whether to count a refusal, and a five-star
     * rating writes to it.
     */
    private lateinit var reviewState: GpReviewState
    private var rateBean: GpReviewConfig? = null

    /**
     * Event for the last star tapped. A new tap replaces it without sending it, so dismiss sends
     * only the final pick.
     */
    private var starEvent: StatEvent? = null

    init {
        setContentView(photo.editor.pro.selfie.R.layout.dialog_gp_rate)

        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        rateButton = findViewById(photo.editor.pro.selfie.R.id.btn_rate)!!
        rateButton.isSelected = true
        feedbackButton = findViewById(photo.editor.pro.selfie.R.id.btn_feedback)!!

        firstStar = findViewById(photo.editor.pro.selfie.R.id.star1)!!
        secondStar = findViewById(photo.editor.pro.selfie.R.id.star2)!!
        thirdStar = findViewById(photo.editor.pro.selfie.R.id.star3)!!
        fourthStar = findViewById(photo.editor.pro.selfie.R.id.star4)!!
        fifthStar = findViewById(photo.editor.pro.selfie.R.id.star5)!!

        rateButton.setOnClickListener(this)
        feedbackButton.setOnClickListener(this)

        firstStar.setOnClickListener(this)
        secondStar.setOnClickListener(this)
        thirdStar.setOnClickListener(this)
        fourthStar.setOnClickListener(this)
        fifthStar.setOnClickListener(this)

        handView = findViewById(photo.editor.pro.selfie.R.id.hand)!!

        closeButton = findViewById(R.id.img_close)!!
        closeButton.setOnClickListener(this)
        descText = findViewById(R.id.dialog_desc)!!

        reviewState = GpReviewState.getInstance()

        handAnimator = ObjectAnimator.ofFloat(handView, "translationY", -21f, 0f, -21f)
        handAnimator.duration = 800
        handAnimator.repeatCount = ValueAnimator.INFINITE

        // Stays hidden until the fifth star is tapped; together with the check in onClick, this
        // keeps the store link to five-star ratings.
        rateButton.visibility = View.GONE

        // Back and outside taps do nothing until a star is picked, which turns cancelling on.
        setCancelable(false)
    }

    override fun onClick(v: View) {
        if (v == rateButton) {
            if (fifthStar.isSelected) {
                //5 stars
                LinkUtils.openLink(activity, "market://details?id=" + activity.packageName, true)
                // Marked before dismiss so that dismiss sees the review as succeeded and records
                // no refusal.
                reviewState.markReviewSucceeded()
                GpRateEvents.logRateGp()
                dismiss()
            }
        } else if (v == firstStar || v == secondStar || v == thirdStar || v == fourthStar || v == fifthStar) {
            highlightStars(v)

            setCancelable(true)

            if (v != fifthStar) {
                descText.setText(photo.editor.pro.selfie.R.string.gp_rate_dialog_text)
                rateButton.visibility = View.GONE
                feedbackButton.isSelected = true
            } else {
                // Every five-star tap shows the rate button and its text, also after a lower star
                // hid them.
                rateButton.visibility = View.VISIBLE
                descText.setText(photo.editor.pro.selfie.R.string.gp_rate_5_stars_text)
                feedbackButton.isSelected = false
            }

            // Maps the tapped view to a number from 1 to 5; for example, fourthStar gives 4.
            var star = 0
            if (v == firstStar) {
                star = 1
            } else if (v == secondStar) {
                star = 2
            } else if (v == thirdStar) {
                star = 3
            } else if (v == fourthStar) {
                star = 4
            } else if (v == fifthStar) {
                star = 5
            }
            starEvent = GpRateEvents.logRateStar(star)

        } else if (v == closeButton) {
            dismiss()
        } else if (v == feedbackButton) {
            // Sends feedback by mail to a fixed address; dismiss then counts this as a refusal
            // unless a review already succeeded.
            MailHelper.sendFeedback(
                activity, "feedback@mail.example"
            )
            GpRateEvents.logRateContact()
            dismiss()
        }
    }

    /**
     * Selects the tapped star and every star before it and clears the rest; for example, the third
     * star leaves stars one to three selected and four and five cleared. The hand hint is hidden
     * and stopped on the first tap and stays that way.
     */
    private fun highlightStars(view: View) {
        handView.visibility = View.INVISIBLE
        handAnimator.cancel()
        if (view == firstStar) {
            firstStar.isSelected = true
            secondStar.isSelected = false
            thirdStar.isSelected = false
            fourthStar.isSelected = false
            fifthStar.isSelected = false
        } else if (view == secondStar) {
            firstStar.isSelected = true
            secondStar.isSelected = true
            thirdStar.isSelected = false
            fourthStar.isSelected = false
            fifthStar.isSelected = false
        } else if (view == thirdStar) {
            firstStar.isSelected = true
            secondStar.isSelected = true
            thirdStar.isSelected = true
            fourthStar.isSelected = false
            fifthStar.isSelected = false
        } else if (view == fourthStar) {
            firstStar.isSelected = true
            secondStar.isSelected = true
            thirdStar.isSelected = true
            fourthStar.isSelected = true
            fifthStar.isSelected = false
        } else if (view == fifthStar) {
            firstStar.isSelected = true
            secondStar.isSelected = true
            thirdStar.isSelected = true
            fourthStar.isSelected = true
            fifthStar.isSelected = true
        }
    }


    fun setRateBean(bean: GpReviewConfig) {
        rateBean = bean
    }

    /**
     * Does nothing while the activity is finishing; then no animation starts and the handler flag
     * stays unchanged.
     */
    fun showFrom(from: String) {
        if (!activity.isFinishing) {
            super.show()
            handAnimator.start()
            GpRateEvents.logRateShow(from)
            RateManager.handler.setDialogShowing(true)
        }
    }

    /**
     * Every close path ends here: close button, feedback, rate, and a cancel once it is allowed,
     * since Dialog.cancel calls dismiss. A refusal is counted only if no review succeeded, the
     * last star event is sent once and cleared, and the handler flag is reset so later checks can
     * show the dialog again.
     */
    override fun dismiss() {
        super.dismiss()
        if (handAnimator.isRunning) {
            handAnimator.cancel()
        }
        if (!reviewState.isReviewSucceeded) {
            reviewState.recordRefusal()
        }
        starEvent?.send()
        starEvent = null
        RateManager.handler.setDialogShowing(false)
    }
}

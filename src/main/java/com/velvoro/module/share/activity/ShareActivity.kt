/*
 * Shows a saved photo, decoded at reduced size, with buttons for back, share and home. start packs
 * the media, type, source and edited flag into the intent. onCreate reads back only the media: its
 * path feeds the preview and its uri feeds sharing. Home opens the main screen and closes this
 * one.
 */
package com.velvoro.module.share.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.green.base.BaseActivity
import com.velvoro.module.edit.bean.MediaBean
import com.velvoro.module.main.activity.MainActivity
import com.velvoro.module.share.controller.IntentFrom

import photo.editor.pro.selfie.R

import unnamed.ShareHelper

/**
 * Shown after a photo is saved: the photo, Share (the system share sheet) and Home.
 */
class ShareActivity : BaseActivity() {

    companion object {
        private const val KEY_MEDIA = "media_bean"
        private const val KEY_TYPE = "share_type"
        private const val KEY_FROM = "intent_from"
        private const val KEY_EDITED = "edited"

        /** Longest side the photo is decoded at for the screen. */
        private const val MAX_SIDE = 1600

        /**
         * type is 0 for a photo from the camera, 1 from an editor; from is where the editor was
         * opened from (null for the camera); edited is true when the photo went through an editor.
         */
        fun start(activity: Activity, media: MediaBean, type: Int, from: IntentFrom?, edited: Boolean) {
            val intent = Intent(activity, ShareActivity::class.java)
            intent.putExtra(KEY_MEDIA, media)
            intent.putExtra(KEY_TYPE, type)
            // The source is stored by its enum ordinal, and -1 stands for none, so a reader maps
            // it back through IntentFrom's order.
            intent.putExtra(KEY_FROM, from?.ordinal ?: -1)
            intent.putExtra(KEY_EDITED, edited)
            activity.startActivity(intent)
        }
    }

    private var media: MediaBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base activity says to skip, no layout or listeners are set up.
        if (skipLifecycle) {
            return
        }
        setContentView(R.layout.activity_share)
        media = intent.getParcelableExtra(KEY_MEDIA)

        val path = media?.path
        // Without a path the preview stays empty, while Share can still use the uri.
        if (path != null) {
            findViewById<ImageView>(R.id.share_photo)!!.setImageBitmap(decode(path))
        }
        findViewById<View>(R.id.share_back)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.share_btn)!!.setOnClickListener {
            // With no uri, Share does nothing.
            media?.uri?.let { ShareHelper.share(this, it, getString(R.string.share_desc)) }
        }
        findViewById<View>(R.id.share_home)!!.setOnClickListener {
            MainActivity.start(this)
            finish()
        }
    }

    /**
     * The photo at the file, halved until its longest side is at most MAX_SIDE.
     */
    private fun decode(path: String) = BitmapFactory.Options().let { options ->
        options.inJustDecodeBounds = true
        // The first pass reads only the size into options and decodes no pixels.
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // The sample doubles until the longest side fits. For 4000 x 3000: 4000 and 2000 are over
        // 1600, and 1000 is not, so the sample is 4.
        while (maxOf(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        // Returns the decoded bitmap, or null if the file cannot be decoded.
        BitmapFactory.decodeFile(path, options)
    }

    override fun getPageName(): String = "share"
}

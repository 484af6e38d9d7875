/*
 * Extends AdditiveView with three things: creating stickers from bar clicks, a name per sticker
 * for statistics, and hiding the stickers during compare. A click decodes the cell's placeholder
 * image into a BitmapSticker and adds it with the factor 1/3. names maps each sticker object to
 * "title_position". refresh empties the sticker list and the name map together.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.velvoro.module.additive.view.AdditiveView;
import com.velvoro.module.edit.adapter.StickerPagerAdapter;
import com.velvoro.module.edit.bean.PackageContentBean;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import unnamed.BitmapSticker;
import unnamed.EventTracker;

/**
 * The sticker layer: a cell picked in the sticker bar is placed on the photo as a sticker. While
 * the compare button is held only the photo is shown.
 */
public class StickerAdditiveView extends AdditiveView
        implements StickerPagerAdapter.OnStickerClickListener, ContrastView.TouchListener {

    /**
     * Keyed by object identity, so two stickers from the same cell keep separate entries.
     */
    private final Map<BitmapSticker, String> names = new IdentityHashMap<>();
    /**
     * While null or empty, touching a sticker sends no event.
     */
    private String eventName;

    public StickerAdditiveView(Context context) {
        this(context, null);
    }

    public StickerAdditiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The statistics event sent when a placed sticker is touched.
     */
    public void setFucStaticsEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public void onItemClick(View view, int position, PackageContentBean bean) {
        // A cell without resources adds nothing.
        if (bean == null || bean.resources == null) {
            return;
        }
        // Decodes on the calling thread; a failed decode returns null, and then nothing is added.
        Bitmap bitmap = BitmapFactory.decodeResource(bean.resources, bean.placeholderRes);
        if (bitmap == null) {
            return;
        }
        BitmapSticker sticker = new BitmapSticker(bitmap);
        // Example: title "Cute" at position 3 gives "Cute_3".
        names.put(sticker, bean.title + "_" + position);
        addSticker(sticker, 1f / 3);
    }

    @Override
    protected void onStickerSelected(BitmapSticker sticker) {
        if (!TextUtils.isEmpty(eventName)) {
            // Sends the name recorded when the sticker was added.
            EventTracker.event(eventName).put("eb_key1", names.get(sticker)).send();
        }
    }

    public boolean hasStickers() {
        return !stickers.isEmpty();
    }

    /**
     * The photo with the stickers drawn on it, at the photo's size.
     */
    public Bitmap getResultBitmap() {
        // Null when the view's drawable is not a BitmapDrawable.
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        return applyToBitmap(((BitmapDrawable) drawable).getBitmap());
    }

    /**
     * The placed stickers as "package_cell" names joined by commas, e.g. "Cute_3,Cute_5".
     */
    public String getAllAddedStickerString() {
        List<String> added = new ArrayList<>();
        for (BitmapSticker sticker : stickers) {
            // Ordered by the sticker list, not by the names map.
            added.add(names.get(sticker));
        }
        return TextUtils.join(",", added);
    }

    /**
     * Removes every sticker.
     */
    public void refresh() {
        stickers.clear();
        names.clear();
        // The selection is cleared as well, since it would otherwise point at a removed sticker.
        deselect();
    }

    @Override
    public void onPress() {
        setShowStickers(false);
    }

    @Override
    public void onRelease() {
        setShowStickers(true);
    }

    @Override
    public String getStatisticsName() {
        // The fixed name this layer reports for statistics.
        return "sticker";
    }
}

/*
 * Renders a text string into a sticker bitmap. Every change of text, color or typeface redraws the
 * whole bitmap in bold, antialiased text at a fixed 38 dp size, centred, with 12 dp of side
 * padding and 24 dp above and below. The new bitmap replaces the inherited bitmap field.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.green.utils.DensityUtils;
import com.velvoro.module.AppApplication;
import com.velvoro.module.edit.view.TextChooseBarView;

public class TextStickerBitmap extends BitmapSticker {
    /**
     * These dp sizes are converted to pixels once, when the class loads, using the application
     * instance's density.
     */
    private static final int textSize = DensityUtils.dpToPx(AppApplication.getInstance(), 38);
    private static final float paddingH = DensityUtils.dpToPx(AppApplication.getInstance(), 12);
    private static final float paddingV = DensityUtils.dpToPx(AppApplication.getInstance(), 24);
    private static final Typeface defaultTypeface = Typeface.SANS_SERIF;

    private String text;

    private int color;
    private Typeface typeface = defaultTypeface;

    /**
     * The parent receives null and render runs at once, which calls text.length(), so text must
     * not be null.
     */
    public TextStickerBitmap(String text) {
        super(null);
        this.text = text;
        this.color = TextChooseBarView.getDefaultTextColor(AppApplication.getInstance());
        render();
    }

    public void setText(String text) {
        this.text = text;
        render();
    }

    public String getText() {
        return text;
    }

    public void setColor(int color) {
        this.color = color;
        render();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        render();
    }

    private void render() {
        TextPaint textPaint = new TextPaint();
        textPaint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(this.color);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        textPaint.setTypeface(this.typeface);
        Rect r = new Rect();
        textPaint.getTextBounds(this.text, 0, this.text.length(), r);
        // Width is the measured text bounds plus both side paddings; for example, 200 px of text
        // with 36 px padding (12 dp at 3x) gives 272.
        int textWidth = (int) (r.width() + paddingH * 2);
        // The StaticLayout uses this width with centred lines, a line-spacing multiplier of 1 and
        // no extra spacing.
        StaticLayout layout = new StaticLayout(this.text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        // Height adds vertical padding above and below, and the translate by paddingV starts the
        // text below the top padding.
        int textBoxHeight = (int) (layout.getHeight() + paddingV * 2);
        Bitmap textBitmap = Bitmap.createBitmap(layout.getWidth(), textBoxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        canvas.save();
        canvas.translate(0, paddingV);
        layout.draw(canvas);
        canvas.restore();
        this.bitmap = textBitmap;
    }
}

// Stand-in for the app's copy of ProgressRoundButton: a round-ended button that draws its
// background, the download progress as a fill, and its current text (in two colours across the
// edge of the fill).
package com.green.progressroundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The setters only store a value and invalidate, while setCurrentText also requests layout,
 * because onMeasure sizes the button to the text width plus one text height on each side and to
 * two text heights tall. State 1 is the only value that changes what is drawn: it adds the
 * progress fill and splits the text colour at its edge.
 */
public class AnimDownloadProgressButton extends View {
    private static final int STATE_DOWNLOADING = 1;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float borderWidth;

    /** Border, and the progress fill while downloading. */
    private int backgroundColor = Color.BLUE;
    /** Inside of the button, behind the fill. */
    private int backgroundSecondColor = Color.BLUE;
    private int textColor = Color.WHITE;
    /** Text over the progress fill. */
    private int textCoverColor = Color.WHITE;

    private int state;
    private float progress;
    private CharSequence currentText = "";

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setProgressBtnBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setProgressBtnBackgroundSecondColor(int color) {
        backgroundSecondColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setTextCoverColor(int color) {
        textCoverColor = color;
        invalidate();
    }

    /** 0 normal, 1 downloading (progress shown), 2 done. */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setCurrentText(CharSequence text) {
        currentText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /** Percent, 0 to 100. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        int width = (int) Math.ceil(textPaint.measureText(currentText, 0, currentText.length()))
                + textHeight * 2 + getPaddingLeft() + getPaddingRight();
        int height = textHeight * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = borderWidth / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = rect.height() / 2;
        float progressRight = rect.left + rect.width() * progress / 100f;
        boolean downloading = state == STATE_DOWNLOADING;

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundSecondColor);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (downloading && progress > 0) {
            canvas.save();
            canvas.clipRect(rect.left, rect.top, progressRight, rect.bottom);
            backgroundPaint.setColor(backgroundColor);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            canvas.restore();
        }
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(borderWidth);
        backgroundPaint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float x = getWidth() / 2f;
        float y = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
        if (downloading) {
            canvas.save();
            canvas.clipRect(0, 0, progressRight, getHeight());
            textPaint.setColor(textCoverColor);
            canvas.drawText(currentText, 0, currentText.length(), x, y, textPaint);
            canvas.restore();
            canvas.save();
            canvas.clipRect(progressRight, 0, getWidth(), getHeight());
            textPaint.setColor(textColor);
            canvas.drawText(currentText, 0, currentText.length(), x, y, textPaint);
            canvas.restore();
        } else {
            textPaint.setColor(textColor);
            canvas.drawText(currentText, 0, currentText.length(), x, y, textPaint);
        }
    }
}

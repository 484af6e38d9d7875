/*
 * Draws download progress for one task as a rounded bar, with a white thumb and a percentage label
 * above it. While attached, it listens to the shared download manager and repaints on progress and
 * completion events for the task id given to setTaskId. setTaskId also sets the starting value
 * from the task's downloaded and total sizes. onFinishInflate sets up the paint and measures the
 * label, and onMeasure derives the height from that label size. onLayout records the width and the
 * corner radii, and onDraw uses all of these values.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.green.download.DLDownLoadManager;
import com.green.download.DownloadListener;
import com.green.utils.DensityUtils;
import com.green.utils.TextDrawer;
import com.velvoro.module.AppApplication;
import com.velvoro.module.store.ResDownloadManager;

import unnamed.DownloadTask;

public class StickerDownloadProgressView extends View implements DownloadListener {

    public StickerDownloadProgressView(Context context) {
        super(context);
    }

    public StickerDownloadProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerDownloadProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A percentage; onDraw divides it by 100 to get the filled fraction of the width.
     */
    private int currentProgress;
    private int progressColor = 0xFFFF6671;
    private int thumbColor = 0xFFFFFFFF;
    private int trackColor = 0xFFD9D9D9;
    private float thumbRadius = DensityUtils.dpToPx(AppApplication.getInstance(), 3.0F);
    private float barHeight = DensityUtils.dpToPx(AppApplication.getInstance(), 10.0F);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect textBounds = new Rect();
    private float viewWidth;
    private RectF barRect = new RectF();
    /**
     * Eight values, an x and a y radius for each of the four corners. onLayout sets them all to
     * half the bar height so the bar ends are semicircles.
     */
    private float[] cornerRadii = new float[8];
    private Path clipPath = new Path();
    /**
     * Gap between the text row and the bar.
     */
    private float verticalPadding = DensityUtils.dpToPx(AppApplication.getInstance(), 6.0F);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint.setTextSize(DensityUtils.dpToPx(AppApplication.getInstance(), 10.0F));
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);
        // Bounds come from the widest label, "100%". Their height sizes the text row, and their
        // width keeps the label inside the view.
        paint.getTextBounds("100%", 0, 4, textBounds);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ResDownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(this);
    }

    public void setCurrentProgress(int progress) {
        currentProgress = progress;
        invalidate();
    }

    private String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
        DownloadTask task = DLDownLoadManager.getInstance().getTask(this.taskId);
        if (task == null) {
            return;
        }
        // A zero total returns early, which avoids dividing by zero and leaves the current
        // progress unchanged.
        if (task.getTotalSize() == 0) {
            return;
        }
        long current = task.getDownloadedSize();
        long total = task.getTotalSize();
        // Uses float division. For example, 3000 of 12000 bytes gives 0.25 × 100 = 25.
        int progress = (int) ((current * 1.0F / total) * 100);
        setCurrentProgress(progress);
    }

    @Override
    public void onStart(DownloadTask task) {
    }

    @Override
    public void onProgress(DownloadTask task, int result) {
        if (TextUtils.equals(task.getTaskId(), taskId)) {
            // The manager's result is used directly as the percentage.
            setCurrentProgress(result);
        }
    }

    @Override
    public void onComplete(DownloadTask task, int elapsedMillis) {
        if (TextUtils.equals(task.getTaskId(), taskId)) {
            // Completion forces the bar to 100, whatever the last progress event said.
            setCurrentProgress(100);
        }
    }

    @Override
    public void onCancel(DownloadTask task) {
    }

    @Override
    public void onError(DownloadTask task, int errorCode, int httpStatus, String msg, int elapsedMillis) {
    }

    @Override
    public void onConnecting(DownloadTask task) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text row above the bar, the bar itself, and an equal space below
        int viewHeight = (int) (textBounds.height() + verticalPadding + barHeight + textBounds
                .height() + verticalPadding);
        setMeasuredDimension(getMeasuredWidth(), viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth();
        for (int i = 0; i < cornerRadii.length; i++) {
            cornerRadii[i] = barHeight / 2.0F;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Moves the origin below the text row, so the bar is drawn from y 0 in this frame.
        canvas.translate(0, textBounds.height() + verticalPadding);
        barRect.set(0, 0, viewWidth, barHeight);
        clipPath.reset();
        // The grey track fills the full width and is clipped to the rounded outline.
        clipPath.addRoundRect(barRect, cornerRadii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        paint.setColor(trackColor);
        canvas.drawRect(barRect, paint);
        canvas.restore();
        // The filled width is proportional to progress. For example, a 200 px view at 40 gives 80
        // px.
        barRect.set(0, 0, viewWidth * (currentProgress * 1.0F / 100), barHeight);
        clipPath.reset();
        clipPath.addRoundRect(barRect, cornerRadii, Path.Direction.CW);
        paint.setColor(progressColor);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawRect(barRect, paint);
        canvas.restore();
        paint.setColor(thumbColor);
        canvas.save();
        // Places the thumb centre inside the rounded end of the fill. offsetY works out to half
        // the bar height. With a 30 px bar, a 9 px radius and an 80 px fill, x = 80 − 6 − 9 = 65
        // and y = 9 + 6 = 15.
        float offsetX = viewWidth * (currentProgress * 1.0F / 100) - (barHeight - thumbRadius * 2) * 1.0F / 2 - thumbRadius;
        float offsetY = thumbRadius + (barHeight - thumbRadius * 2) * 1.0F / 2;
        canvas.translate(offsetX, offsetY);
        canvas.drawCircle(0, 0, thumbRadius, paint);
        canvas.restore();

        // Restores the untranslated frame so the label is drawn at the top of the view.
        canvas.restore();
        // Centres the label over the thumb, then clamps it to between 0 and the width minus the
        // label width so it stays inside the view.
        float textOffsetX = viewWidth * (currentProgress * 1.0F / 100) - (barHeight - thumbRadius * 2) * 1.0F / 2 - thumbRadius - textBounds.width() / 2;
        if (textOffsetX < 0) {
            textOffsetX = 0;
        } else if (textOffsetX > viewWidth - textBounds.width()) {
            textOffsetX = viewWidth - textBounds.width();
        }
        paint.setColor(progressColor);
        TextDrawer.drawText(canvas, currentProgress + "%", (int) (textOffsetX), 0, paint);
    }
}

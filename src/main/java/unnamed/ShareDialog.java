/*
 * A small dialog whose check-mark card is drawn entirely in code. prepare makes the window
 * title-less and transparent around a white rounded card holding a CheckView. onStart schedules
 * autoDismiss on the decor view and onStop removes it, so the timer runs only while the dialog is
 * visible and no pending dismiss outlives it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * The "saved" notice shown after an image is written: a check mark on a white card. It closes by
 * itself after a moment, or on a tap outside or back; callers open the share screen on dismiss.
 */
public class ShareDialog extends Dialog {

    /**
     * How long the card stays up before autoDismiss runs, in milliseconds.
     */
    private static final long SHOW_TIME_MS = 1200;

    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            // Guards against a dialog already closed by a tap or back before the delay ended.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public ShareDialog(Activity activity) {
        super(activity);
    }

    /**
     * Builds the content; call once before show().
     */
    public void prepare() {
        // A window feature must be requested before setContentView, which is why prepare has to
        // run before show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets only the rounded card show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Sizes below are dp times density; at density 2 the corner radius is 24 px, the padding
        // 48 px and the check view 128 px square.
        float density = getContext().getResources().getDisplayMetrics().density;

        FrameLayout card = new FrameLayout(getContext());
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        card.setBackground(background);
        int padding = (int) (24 * density);
        card.setPadding(padding, padding, padding, padding);

        int size = (int) (64 * density);
        card.addView(new CheckView(getContext()), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setContentView(card);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting on the decor view runs autoDismiss on the UI thread after SHOW_TIME_MS.
        getWindow().getDecorView().postDelayed(autoDismiss, SHOW_TIME_MS);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the callback keeps a delayed dismiss from running after the dialog has stopped.
        getWindow().getDecorView().removeCallbacks(autoDismiss);
    }

    /**
     * A filled circle with a white check mark in it.
     */
    private static class CheckView extends View {
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path checkPath = new Path();

        CheckView(Context context) {
            super(context);
            circlePaint.setColor(Color.parseColor("#ff6671"));
            checkPaint.setColor(Color.WHITE);
            checkPaint.setStyle(Paint.Style.STROKE);
            checkPaint.setStrokeCap(Paint.Cap.ROUND);
            checkPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            // The radius is half the shorter side, so the circle fits even in a non-square view.
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, circlePaint);
            // The stroke width follows the view size; a 128 px view gets about 10.7 px.
            checkPaint.setStrokeWidth(Math.min(w, h) / 12);
            // The path is cleared each frame before it is rebuilt, so earlier segments do not pile
            // up.
            checkPath.reset();
            // Points are fractions of width and height; in a 128 px view they fall at about (36,
            // 67), (56, 86) and (93, 46).
            checkPath.moveTo(w * 0.28f, h * 0.52f);
            checkPath.lineTo(w * 0.44f, h * 0.67f);
            checkPath.lineTo(w * 0.73f, h * 0.36f);
            canvas.drawPath(checkPath, checkPaint);
        }
    }
}

/*
 * Draws a rounded rectangle filled with a two-colour diagonal gradient, or with the view's
 * drawable scaled to cover, above a blurred offset shadow on a solid background. The constructor
 * reads colours, radius, shadow offsets and blur from XML attributes and sets up the paints;
 * onSizeChanged then computes both rectangles and builds the shader from the current size, and
 * onDraw paints background, shadow and fill in that order. Because the rectangles and shader are
 * created only in onSizeChanged, drawing relies on a size having been set first.
 */
package com.velvoro.module.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ully.android.ScreenHelper;

import photo.editor.pro.selfie.R;

public class RoundRectGradientView extends AppCompatImageView {


    private static final int DEFAULT_CORNER_RADIUS = ScreenHelper.dpToPx(10);
    private static final int DEFAULT_OFFSET_X = ScreenHelper.dpToPx(3);
    private static final int DEFAULT_OFFSET_Y = ScreenHelper.dpToPx(5);
    private int cornerRadius;
    private float offsetX = DEFAULT_OFFSET_X;
    private float offsetY = DEFAULT_OFFSET_Y;
    private float shadowRadius = 10;

    private int[] gradientColors = new int[2];
    private int backgroundColor;
    private int shadowColor;

    private Paint gradientPaint;
    private Paint shadowPaint;
    private boolean circle;

    private RectF gradientRect;
    private RectF shadowRect;
    private Shader shader;

    public RoundRectGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectGradientView);
        gradientColors[0] = typedArray.getColor(R.styleable.RoundRectGradientView_rrgGradientStartColor, 0xFFFF5353);
        gradientColors[1] = typedArray.getColor(R.styleable.RoundRectGradientView_rrgGradientEndColor, 0xFFFF9933);
        backgroundColor = typedArray.getColor(R.styleable.RoundRectGradientView_rrgBackgroundColor, Color.WHITE);
        // The shadow takes the gradient's end colour unless rrgShadowColor is given.
        shadowColor = typedArray.getColor(R.styleable.RoundRectGradientView_rrgShadowColor, gradientColors[1]);

        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundRectGradientView_rrgCornerRadius, DEFAULT_CORNER_RADIUS);
        offsetX = typedArray.getDimension(R.styleable.RoundRectGradientView_rrgShadowOffsetX, DEFAULT_OFFSET_X);
        offsetY = typedArray.getDimension(R.styleable.RoundRectGradientView_rrgShadowOffsetY, DEFAULT_OFFSET_Y);
        shadowRadius = typedArray.getDimension(R.styleable.RoundRectGradientView_rrgShadowRadius, 10);

        circle = typedArray.getBoolean(R.styleable.RoundRectGradientView_rrgCircle, false);
        typedArray.recycle();
        initPaints();
    }

    public RoundRectGradientView(Context context) {
        this(context, null);
    }

    public RoundRectGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    private void initPaints() {
        // A software layer is used because shadow layers on shapes are not drawn by hardware
        // acceleration on older API levels; alpha 178 of 255 leaves the shadow about 70% opaque.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setAlpha(178);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = (int) (w - offsetX); //预留等下让出投影，不够的话投影会被剪切，不能完全展示
        int height = (int) (h - offsetY);
        // The fill is inset by the offsets on every side; for example w 200, h 100, offsetX 9,
        // offsetY 15 gives (9, 15, 191, 85), and the shadow rect 5 px further inside gives (14,
        // 20, 186, 80).
        gradientRect = new RectF(offsetX, offsetY, width, height);
        shadowRect = new RectF(offsetX + 5, offsetY + 5, width - 5, height - 5);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            shader = new LinearGradient(offsetX, offsetY, width, height, gradientColors, null, Shader.TileMode.CLAMP);
        } else {
            Bitmap bitmap = drawableToBitmap(drawable);
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The larger of the two ratios makes the bitmap cover the whole view from its top-left
            // corner: a 100x100 bitmap in a 200x100 view scales by 2 to 200x200, and the lower
            // half falls outside.
            float scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
        }

        if (circle) {
            // Uses half of the fill's right edge: w 200 and offsetX 9 give a radius of 95.
            this.cornerRadius = width / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);

        // The shadow is cast at half the configured offsets; since shadowRect sits 5 px inside
        // gradientRect, the shadow paint's own fill stays under the gradient fill and only the
        // blurred shadow shows around it.
        shadowPaint.setShadowLayer(shadowRadius, offsetX / 2, offsetY / 2, shadowColor);
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        gradientPaint.setShader(shader);
        canvas.drawRoundRect(gradientRect, cornerRadius, cornerRadius, gradientPaint);
    }

    /**
     * Takes exactly two colour resource ids, start then end, and also resets the shadow colour to
     * the end colour. Neither this nor setShadowColor invalidates; the gradient shader is built
     * only in onSizeChanged, while the shadow colour is read on each onDraw.
     */
    public void setGradientColor(@ColorRes int... gradientColor) {
        if (gradientColor.length != 2) {
            throw new IllegalArgumentException("gradientColor must pass 2 argument");
        }
        gradientColors[0] = getResources().getColor(gradientColor[0]);
        gradientColors[1] = getResources().getColor(gradientColor[1]);
        shadowColor = gradientColors[1];
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }


    private Bitmap drawableToBitmap(Drawable drawable) {

        // A bitmap drawable's own bitmap is used directly, without rasterizing it again.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();   //获取drawable的宽
        int height = drawable.getIntrinsicHeight();//获取drawable的高

        // A drawable with no intrinsic size reports -1 here, and createBitmap rejects sizes of
        // zero or below, so such a drawable is drawn at the view's size.
        if (width <= 0 || height <= 0) {
            width = Math.max(1, getWidth());
            height = Math.max(1, getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//创建bitmap
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);//把drawable内容画到画布中

        return bitmap;
    }
}

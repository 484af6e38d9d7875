/*
 * Scales each page by its distance from the current one, holding pages further than one page away
 * at minScale.
 */
package unnamed;

import android.view.View;

/**
 * Shrinks the pages beside the current one: a page is full size at the centre and scales down
 * linearly to minScale one page away.
 */
public class ScalePageTransformer extends DelegatingPageTransformer {

    private final float minScale;

    public ScalePageTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    protected void applyTransform(View page, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        // Example: minScale 0.8 at position -0.5 gives distance 0.5 and scale 0.9; position 2
        // clamps to 1 and gives 0.8.
        float scale = 1f - (1f - minScale) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}

/*
 * Page transformer that runs a delegate first and then the subclass's applyTransform, so the
 * subclass's changes land on top of the delegate's.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class DelegatingPageTransformer implements ViewPager.PageTransformer {

    /**
     * Defaults to IdentityPageTransformer; setting it to null skips delegation.
     */
    protected ViewPager.PageTransformer delegate = IdentityPageTransformer.INSTANCE;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View page, float position) {
        if (delegate != null) {
            delegate.transformPage(page, position);
        }
        applyTransform(page, position);
    }

    protected abstract void applyTransform(View page, float position);
}

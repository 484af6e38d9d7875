/*
 * A no-op ViewPager.PageTransformer.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A page transformer that leaves every page as it is.
 */
public class IdentityPageTransformer implements ViewPager.PageTransformer {
    /**
     * One shared instance is enough because the transformer holds no state.
     */
    public static final IdentityPageTransformer INSTANCE = new IdentityPageTransformer();

    /**
     * Empty, so each page keeps the translation, alpha and scale the pager gave it.
     */
    @Override
    public void transformPage(View page, float position) {
    }
}

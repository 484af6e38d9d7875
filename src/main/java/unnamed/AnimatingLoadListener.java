package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Restarts the provided animation on the target's view; always returns false.
 *
 * @param <R> The type of resource that will be loaded into the target.
 */
public class AnimatingLoadListener<R> implements ViewImageBinder<R> {
    private final AnimationProvider animationProvider;

    interface AnimationProvider {
        Animation getAnimation();
    }

    AnimatingLoadListener(AnimationProvider animationProvider) {
        this.animationProvider = animationProvider;
    }

    @Override
    public boolean bind(R resource, ViewImageBinder.ImageTarget target) {
        View view = target.getView();
        if (view != null) {
            view.clearAnimation();
            view.startAnimation(animationProvider.getAnimation());
        }
        return false;
    }
}

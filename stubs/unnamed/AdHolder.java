/*
 * Stand-in for the ad layer's holder of one loaded ad; since no ad ever loads, show() shows
 * nothing and answers false unless a network's holder says otherwise.
 */
package unnamed;

import com.skrr.ness.data.AdStyle;

public abstract class AdHolder<T> {
    public AdStyle style;
    public T ad;

    public abstract Object getAd();

    public abstract void release();

    public boolean show() {
        return false;
    }
}

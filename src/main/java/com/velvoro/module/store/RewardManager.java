/*
 * Records which resource packages have been unlocked through a reward callback, keeping them in
 * one preference string, and forwards each reward result to registered listeners.
 * requestRewardForPkg stores the package in a field and asks AdManager to show ad 1010 with this
 * object as the callback. onRewarded then saves that package when completed is true and notifies
 * every listener with the package and the flag. A second request made before the callback arrives
 * overwrites the stored package.
 */
package com.velvoro.module.store;

import android.app.Activity;

import com.green.utils.PrefUtils;
import com.velvoro.module.AppApplication;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AdManager;
import unnamed.RewardCallback;

public class RewardManager implements RewardCallback {
    
    private static RewardManager instance;
    public synchronized static RewardManager getInstance() {
        if(instance == null){
            instance = new RewardManager();
        }
        return instance;
    }

    /** 获取奖励的资源包名 */
    private String pkg;
    /** 奖励监听器 */
    private CopyOnWriteArrayList<OnRewardListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null returns false; otherwise the method checks whether pkg occurs anywhere within the
     * stored REWARDED_PKG string.
     */
    public boolean isRewardedPkg(String pkg){
        if(pkg == null){
            return false;
        }
        String record = PrefUtils.getStringOrDefault(AppApplication.getInstance(), "REWARDED_PKG", "");
        if(record.contains(pkg)){
            return true;
        }
        return false;
    }

    private void saveRewardedPkg(String pkg){
        if(pkg == null){
            return;
        }
        // Appends only when the package is not already found, concatenating it directly onto the
        // existing string.
        if(!isRewardedPkg(pkg)){
            String record = PrefUtils.getStringOrDefault(AppApplication.getInstance(), "REWARDED_PKG", "");
            record += pkg;
            PrefUtils.putString(AppApplication.getInstance(), "REWARDED_PKG", record);
        }
    }

    public void requestReward(Activity activity){
        // Asks AdManager to load the same ad id without storing a package or registering this
        // object as the callback.
        AdManager.getInstance().loadAd(1010);
    }

    public void requestRewardForPkg(Activity activity, String pkg){
        this.pkg = pkg;
        AdManager.getInstance().requestAdWithCallback(1010, activity, this);
    }

    @Override
    public void onRewarded(boolean completed) {
        // The package is saved only for a completed video; listeners receive the flag.
        if (completed) {
            // pkg is the value from the most recent requestRewardForPkg and may be null, in which
            // case saveRewardedPkg does nothing.
            saveRewardedPkg(pkg);
        }
        for(OnRewardListener listener : listeners){
            listener.onRewardResult(pkg, completed);
        }
    }

    @Override
    public void onDismiss() {
    }

    public void addListener(OnRewardListener listener){
        listeners.add(listener);
    }

    public void removeListener(OnRewardListener listener){
        listeners.remove(listener);
    }

    public interface OnRewardListener{
        void onRewardResult(String pkg, boolean completed);
    }
}

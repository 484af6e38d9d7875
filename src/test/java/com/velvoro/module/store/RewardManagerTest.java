/*
 * Checks how RewardManager and AdManager decide unlocking. Requesting a reward leaves a package
 * locked unless the pending reward is granted, and a grant goes to the package most recently
 * requested, not an earlier one. A listener records each result as package=completed.
 */
package com.velvoro.module.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;

@RunWith(RobolectricTestRunner.class)
public class RewardManagerTest {

    @Test
    public void aPackageStaysLockedUnlessTheRewardIsGranted() {
        // A started Activity that the reward requests are made from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardManager rewards = RewardManager.getInstance();
        final List<String> results = new ArrayList<>();
        rewards.addListener(new RewardManager.OnRewardListener() {
            @Override
            public void onRewardResult(String pkg, boolean completed) {
                results.add(pkg + "=" + completed);
            }
        });

        // No grant follows this request, so the package must stay locked.
        rewards.requestRewardForPkg(activity, "pkg.locked");
        assertFalse(rewards.isRewardedPkg("pkg.locked"));

        rewards.requestRewardForPkg(activity, "pkg.granted");
        // Grants the reward for the pending request, which is pkg.granted's.
        AdManager.getInstance().grantPendingReward();
        assertTrue(rewards.isRewardedPkg("pkg.granted"));
        assertFalse(rewards.isRewardedPkg("pkg.locked"));
        // The expected list has one false for each package, then true for pkg.granted after the
        // grant; pkg.locked never turns true.
        assertEquals("[pkg.locked=false, pkg.granted=false, pkg.granted=true]", results.toString());
    }
}

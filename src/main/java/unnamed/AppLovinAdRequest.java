/*
 * Loads AppLovin ads in four formats (banner, native, interstitial, rewarded) for the
 * BaseAdRequest flow and reports each outcome through the base class's notify methods. Each load
 * method builds the SDK object for its format from adHost's context. It wires the click and
 * display listeners to notifyClicked, notifyDisplayed and notifyHidden, then starts the load. The
 * shared loaded flag lets only the first load result through: after a success or failure callback
 * sets it, every later load callback returns at once. On success the ad wrapper is stored in
 * result before notifyLoaded is called.
 */
package unnamed;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.skrr.ness.StringCodec;
import com.skrr.ness.request.base.BaseAdRequest;
import com.ully.android.StatLog;

import java.util.List;

public class AppLovinAdRequest extends BaseAdRequest {
    /**
     * Set by the first load success or failure callback and never cleared, so a request reports at
     * most one load outcome.
     */
    private boolean loaded;

    /**
     * The zone id in this config decides how interstitial and rewarded ads are loaded.
     */
    public AppLovinAdRequest(AdConfig config) {
        this.config = config;
    }


    @Override
    protected boolean checkConsent() {
        // Without consent, a StatLog event is logged and the callback's onStart gets a null info
        // before false is returned; with consent this returns true.
        if (!ConsentManager.isConsentGiven()) {
            StatLog.logEvent(StringCodec.decode(""), StringCodec.decode(""));
            callback.onStart(null);
            return false;
        }
        return true;
    }

    @Override
    protected void loadBanner() {
        // Uses the host's requested size when there is one, and falls back to the standard banner
        // size if the holder or its size is null.
        AdSizeHolder holder = adHost.getAdSizeHolder();
        AppLovinAdSize size;
        if (holder != null && holder.adSize != null) {
            size = holder.adSize;
        } else {
            size = AppLovinAdSize.BANNER;
        }
        final AppLovinAdView adView = new AppLovinAdView(size, adHost.getContext());
        // All listeners are attached before loadNextAd at the end of this method, so callbacks
        // from that load reach them.
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (loaded) {
                    return;
                }
                loaded = true;
                // For banners the view itself is the ad, so the wrapped view is published as
                // result before notifyLoaded.
                result = new AppLovinBannerHolder(adView);
                AppLovinAdRequest.super.notifyLoaded();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (loaded) {
                    return;
                }
                loaded = true;
                AppLovinAdRequest.super.notifyError(errorMessage(errorCode));
            }
        });
        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                // AppLovinAdRequest.super is the syntax an anonymous class needs to call the outer
                // class's inherited notify methods.
                AppLovinAdRequest.super.notifyClicked();
            }
        });
        adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                AppLovinAdRequest.super.notifyDisplayed();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                AppLovinAdRequest.super.notifyHidden();
            }
        });
        adView.loadNextAd();
    }

    @Override
    protected void loadNative() {
        // The holder is built before loading so that its click listener already forwards
        // impressions and clicks when the ad arrives.
        final AppLovinNativeAdHolder holder = new AppLovinNativeAdHolder(adHost.getContext());
        holder.clickListener = new AppLovinNativeAdHolder.ClickListener() {
            @Override
            public void onImpressionTracked() {
                AppLovinAdRequest.super.notifyDisplayed();
            }

            @Override
            public void onBeforeClick() {
                AppLovinAdRequest.super.notifyClicked();
            }
        };
        // Asks the native ad service for exactly one ad.
        AppLovinSdk.getInstance(adHost.getContext()).getNativeAdService().loadNativeAds(1,
                new AppLovinNativeAdLoadListener() {
                    @Override
                    public void onNativeAdsLoaded(List<AppLovinNativeAd> loads) {
                        if (loaded) {
                            return;
                        }
                        loaded = true;
                        // Takes the first ad, relying on a successful load delivering at least one
                        // entry.
                        holder.ad = loads.get(0);
                        result = holder;
                        AppLovinAdRequest.super.notifyLoaded();
                    }

                    @Override
                    public void onNativeAdsFailedToLoad(int errorCode) {
                        if (loaded) {
                            return;
                        }
                        loaded = true;
                        AppLovinAdRequest.super.notifyError(errorMessage(errorCode));
                    }
                });
    }

    @Override
    protected void loadInterstitial() {
        // The dialog is created up front so that its display and click listeners are set before
        // loading; the holder keeps the dialog and later receives the loaded ad.
        final AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(adHost
                .getContext
                        ()), adHost.getContext());
        final AppLovinInterstitialHolder holder = new AppLovinInterstitialHolder(dialog);
        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                AppLovinAdRequest.super.notifyDisplayed();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                AppLovinAdRequest.super.notifyHidden();
            }
        });
        dialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                AppLovinAdRequest.super.notifyClicked();
            }
        });
        // Zone ids longer than three characters load from that zone; shorter ones, for example
        // "abc" with length 3, fall back to a plain interstitial-size load. config.getZoneId()
        // must not be null here.
        if (config.getZoneId().length() > 3) {
            AppLovinSdk.getInstance(adHost.getContext()).getAdService().loadNextAdForZoneId(config.getZoneId(), new
                    AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(AppLovinAd ad) {
                            if (loaded) {
                                return;
                            }
                            loaded = true;
                            // Pairs the received ad with the dialog inside the holder.
                            holder.ad = ad;
                            result = holder;
                            AppLovinAdRequest.super.notifyLoaded();
                        }

                        @Override
                        public void failedToReceiveAd(int errorCode) {
                            if (loaded) {
                                return;
                            }
                            loaded = true;
                            AppLovinAdRequest.super.notifyError(errorMessage(errorCode));
                        }
                    });
        } else {
            AppLovinSdk.getInstance(adHost.getContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new
                    AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(AppLovinAd ad) {
                            if (loaded) {
                                return;
                            }
                            loaded = true;
                            holder.ad = ad;
                            result = holder;
                            AppLovinAdRequest.super.notifyLoaded();
                        }

                        @Override
                        public void failedToReceiveAd(int errorCode) {
                            if (loaded) {
                                return;
                            }
                            loaded = true;
                            AppLovinAdRequest.super.notifyError(errorMessage(errorCode));
                        }
                    });
        }
    }

    @Override
    protected void loadRewarded() {
        AppLovinIncentivizedInterstitial interstitial;
        // Same three-character rule as for interstitials. A longer id names the zone. Otherwise a
        // default incentivized interstitial is created and the id string is set as its user
        // identifier.
        if (config.getZoneId().length() > 3) {
            interstitial = AppLovinIncentivizedInterstitial.create(config.getZoneId(), AppLovinSdk.getInstance
                    (adHost.getContext()));
        } else {
            interstitial = AppLovinIncentivizedInterstitial.create(adHost.getContext());
            interstitial.setUserIdentifier(config.getZoneId());
        }
        // The click and display listeners are stored on the holder, which wraps the interstitial;
        // both forward to the base notify methods.
        final AppLovinRewardedHolder holder = new AppLovinRewardedHolder(adHost.getContext(), interstitial);
        holder.clickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                AppLovinAdRequest.super.notifyClicked();
            }
        };
        holder.displayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                AppLovinAdRequest.super.notifyDisplayed();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                AppLovinAdRequest.super.notifyHidden();
            }
        };
        holder.videoListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            }
        };
        holder.videoListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {

            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {

            }
        };
        // preload fetches the ad into the interstitial, so unlike the interstitial path nothing is
        // copied into the holder, which already holds the interstitial.
        interstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (loaded) {
                    return;
                }
                loaded = true;
                result = holder;
                AppLovinAdRequest.super.notifyLoaded();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (loaded) {
                    return;
                }
                loaded = true;
                AppLovinAdRequest.super.notifyError(errorMessage(errorCode));
            }
        });
    }
}

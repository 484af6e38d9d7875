/*
 * Drives one ad load. It uses a cached strategy for the request, or asks the strategy to fetch
 * one, which comes back through handleResult or onError. It then walks the strategy's ad sources
 * one at a time, skips sources whose platform is not allowed or is excluded, and builds an
 * AdLoader for the platform of each remaining source. A failed load moves on to the next source,
 * and outcomes are reported through the dispatcher. The request field is shared by these
 * callbacks, so a second loadAd replaces the request that later callbacks use.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.skrr.ness.dispatch.AdError;
import com.skrr.ness.request.base.AdLoader;
import com.ully.android.StatLog;

public class AdRequestController implements StrategyListener {

    private com.skrr.ness.data.AdRequest request;
    private AdResultDispatcher dispatcher;
    private AdStrategy strategy;
    private AdSource currentAd;
    public static final String logTag = com.skrr.ness.StringCodec.decode("");

    /**
     * The ad data cache is initialised with the context before the default strategy and dispatcher
     * are built.
     */
    public AdRequestController(Context context) {
        com.skrr.ness.data.cache.AdDataCache.init(context);
        strategy = new DefaultAdStrategy();
        dispatcher = new com.skrr.ness.dispatch.DefaultAdResultDispatcher();
    }

    public void loadAd(com.skrr.ness.data.AdRequest request) {
        this.request = request;
        AdStrategyInfo strategyItem = strategy.getCachedStrategy(request);
        // A cached strategy skips the fetch, and a disabled one fails the request at once with
        // DISABLED without loading anything.
        if (strategyItem != null) {//有缓存策略
            if (strategyItem.isDisabled()) {//被禁用
                dispatcher.onAdFailed(this.request, AdError.DISABLED, null);
                StatLog.info(logTag, com.skrr.ness.StringCodec.decode(""));
                return;
            } else {
                StatLog.info(logTag, com.skrr.ness.StringCodec.decode(""));
                requestAd(strategyItem);
            }
        } else {
            StatLog.info(logTag, com.skrr.ness.StringCodec.decode(""));
            // This controller is the listener, so the fetched strategy arrives in handleResult and
            // a failure arrives in onError.
            strategy.requestStrategy(request.getPlacementId(), request, this);
        }
    }

    /**
     * Walks the sources recursively. Each call takes one source from nextAd, and every rejected,
     * unsupported or failed source leads to another call, until nextAd returns null and the
     * listener gets onNoAd.
     */
    private void requestAd(AdStrategyInfo strategyItem) {
        // An empty strategy notifies both the request listener (onNoAd) and the dispatcher
        // (NO_STRATEGY).
        if (strategyItem.isEmpty()) {//无策略
            this.request.getListener().onNoAd();
            dispatcher.onAdFailed(request, AdError.NO_STRATEGY, null);
            StatLog.warn(logTag, com.skrr.ness.StringCodec.decode(""));
            return;
        }
        AdSource ad = strategy.nextAd(strategyItem);
        if (ad == null) {
            this.request.getListener().onNoAd();
            return;
        }
        if (request == null) {
            this.request.getListener().onNoAd();
            return;
        }
        // Remembered so that onError can attach the most recently attempted source to its failure
        // report.
        currentAd = ad;
        // A source is tried only if its platform is in the allowed list and not in the excluded
        // list; how an absent list counts is up to containsPlatform.
        if (strategy.containsPlatform(request.getAllowedPlatforms(), ad.getPlatform()) && !strategy.containsPlatform(request.getExcludedPlatforms(), ad.getPlatform())) {//可以请求
            StatLog.info(logTag, com.skrr.ness.StringCodec.decode("") + ad.getName() + com.skrr.ness.StringCodec.decode("") + ad.getAdId());
            AdLoader adLoader = null;
            if (ad.getPlatform().isFbAd()) {
                adLoader = new FacebookAdLoader(ad);
            } else if (ad.getPlatform().isAdmobAd()) {
                adLoader = new AdmobAdLoader(ad);
            } else if (ad.getPlatform().isMopubAd()) {
                adLoader = new MopubAdLoader(ad);
            } else if (ad.getPlatform().isMtg()) {
                adLoader = new MtgAdLoader(ad);
            } else if (ad.getPlatform().isApplovin()) {
                adLoader = new ApplovinAdLoader(ad);
            } else if (ad.getPlatform().isVungle()) {
                adLoader = new VungleAdLoader(ad);
            } else if (ad.getPlatform().isUnityAd()) {
                adLoader = new UnityAdLoader(ad);
            } else if (ad.getPlatform().isUPLTVRewardsVedio()) {
                // no loader for this platform
            } else if (ad.getPlatform().isAwkAd()) {
                adLoader = new AwkAdLoader(ad);
            }
            // No loader exists for this platform, so the next source is requested at once.
            if (adLoader == null) {
                requestAd(strategyItem);
                return;
            }
            adLoader.load(this.request, new AdLoadCallback() {
                @Override
                public void onLoaded() {
                    dispatcher.onAdLoaded(request, ad);
                }

                @Override
                public void onFailed(AdError error) {
                    // The next attempt is started before this failure is dispatched, and a null
                    // error starts the next attempt without dispatching anything.
                    requestAd(strategyItem);//如果有失败，就尝试获取下一条
                    if (error != null) {
                        dispatcher.onAdFailed(request, error, ad);
                    }
                }
            });
        } else {//不可以请求
            StatLog.info(logTag, com.skrr.ness.StringCodec.decode("") + ad.getName());
            requestAd(strategyItem);
        }
    }

    @Override
    public void handleResult(com.skrr.ness.data.AdRequest request, @NonNull AdStrategyInfo item) {
        // Caching lets a later loadAd find this strategy through getCachedStrategy instead of
        // fetching it again.
        strategy.cacheStrategy(request, item);//缓存策略
        requestAd(item);
    }

    @Override
    public void onError(String errorString, AdError aError) {
        StatLog.info(logTag, com.skrr.ness.StringCodec.decode("") + errorString);
        dispatcher.onAdFailed(this.request, aError, currentAd);
    }
}

// Stand-in for the ad SDK's rewarded-ad load callback (no ad network here).
package rewarded;

import ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}

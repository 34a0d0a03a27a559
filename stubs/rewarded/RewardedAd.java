// Stand-in for the ad SDK's rewarded ad. There is no ad network here: every load fails, unless a
// test has called setFilledForTest(true); then the ad loads, and show reports it shown, gives the
// reward and reports it dismissed.
package rewarded;

import android.app.Activity;
import android.content.Context;

import ads.AdRequest;
import ads.FullScreenContentCallback;
import ads.LoadAdError;

public class RewardedAd {

    public interface OnUserEarnedRewardListener {
        void onUserEarnedReward(RewardItem reward);
    }

    private static boolean filled;

    private FullScreenContentCallback callback;

    /** Only tests call this: whether loads find an ad. */
    public static void setFilledForTest(boolean filled) {
        RewardedAd.filled = filled;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        if (filled) {
            loadCallback.onAdLoaded(new RewardedAd());
        } else {
            loadCallback.onAdFailedToLoad(new LoadAdError());
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        callback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(new RewardItem());
        callback.onAdDismissedFullScreenContent();
    }
}

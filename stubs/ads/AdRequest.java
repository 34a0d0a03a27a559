// Stand-in for the ad SDK's request (no ad network here): built and handed to RewardedAd.load.
package ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the ad SDK's reward (no ad network here).
package rewarded;

public class RewardItem {
}

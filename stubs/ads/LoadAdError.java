// Stand-in for the ad SDK's load error (no ad network here).
package ads;

public class LoadAdError extends AdError {
}

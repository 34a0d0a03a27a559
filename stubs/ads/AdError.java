// Stand-in for the ad SDK's error type (no ad network here).
package ads;

public class AdError {
}

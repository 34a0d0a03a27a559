// Stand-in for the ad SDK's full-screen callback (no ad network here): b() is dismissed, e() shown.
package ads;

public abstract class FullScreenContentCallback {
    public void b() {}

    public void onAdFailedToShowFullScreenContent(AdError error) {}

    public void e() {}
}

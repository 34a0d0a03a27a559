// Stand-in for the consent SDK's consent information (no consent service here): ads may be
// requested.
package consent;

public class ConsentInfo {
    public boolean canRequestAds() {
        return true;
    }
}

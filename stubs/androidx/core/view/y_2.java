// Stand-in: a minified AndroidX interface name that no real AndroidX release has. Empty, as none of
// its members is called.
package androidx.core.view;

public interface y_2 {
}

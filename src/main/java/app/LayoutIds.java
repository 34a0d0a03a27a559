/*
 * Layout resource ids for the screens, kept as plain int constants.
 */
package app;

/** The screens' layouts. */
public final class LayoutIds {
    public static final int chatFragmentLayout = R.layout.fragment_chat;
    public static final int g = R.layout.g;
}

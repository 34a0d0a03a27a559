package app;

/** The default background and the fairy's built-in frames. */
public final class BackgroundIds {
    public static final int defaultGradient = R.drawable.b;

    public static final int c = R.drawable.c;
    public static final int d = R.drawable.d;
}

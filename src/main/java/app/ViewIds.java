/*
 * Holds the view ids that the chat and call screens, and their tests, look up.
 */
package app;

/** The views that the chat and call screens look up. */
public final class ViewIds {
    public static final int backgroundView = R.id.backgroundView;
    public static final int messageListView = R.id.messageListView;
    public static final int loadingOverlayView = R.id.loadingOverlayView;
    public static final int inputFieldView = R.id.inputFieldView;
    public static final int sendButton = R.id.sendButton;
    public static final int ctaButton = R.id.ctaButton;

    /**
     * The short ids are used as named; CallScreenTest clicks n, p, A, u, s, E, D, G, B and h,
     * reads the timer text from i0 and the fairy frame from P, and checks V's background.
     */
    public static final int V = R.id.V;
    public static final int i0 = R.id.i0;
    public static final int P = R.id.P;
    public static final int u = R.id.u;
    public static final int E = R.id.E;
    public static final int D = R.id.D;
    public static final int n = R.id.n;
    public static final int m = R.id.m;
    public static final int A = R.id.A;
    public static final int z = R.id.z;
    public static final int g = R.id.g;
    public static final int p = R.id.p;
    public static final int s = R.id.s;
    public static final int G = R.id.G;
    public static final int B = R.id.B;
    public static final int h = R.id.h;
}

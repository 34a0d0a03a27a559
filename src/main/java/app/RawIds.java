/*
 * Raw sound resource ids; ChatScreenTest expects sendSound on each send and replySound on each
 * reply, and CallScreenTest expects the call screen to play a through i.
 */
package app;

/** The sounds in res/raw. */
public final class RawIds {
    public static final int sendSound = R.raw.send_sound;
    public static final int replySound = R.raw.reply_sound;

    public static final int a = R.raw.a;
    public static final int b = R.raw.b;
    public static final int c = R.raw.c;
    public static final int d = R.raw.d;
    public static final int e = R.raw.e;
    public static final int f = R.raw.f;
    public static final int g = R.raw.g;
    public static final int h = R.raw.h;
    public static final int i = R.raw.i;
    public static final int k = R.raw.k;
}

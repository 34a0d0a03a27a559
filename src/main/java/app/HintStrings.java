/*
 * String resource ids; CallScreenTest expects l as the no-microphone dialog's text.
 */
package app;

/** The screens' strings. */
public final class HintStrings {
    public static final int typeHint = R.string.type_hint;
    public static final int enabledHint = R.string.enabled_hint;

    public static final int l = R.string.l;
}

package app;

import android.content.Context;
import android.content.SharedPreferences;

/** Which features are locked. */
public final class Feature {
    private static SharedPreferences prefs;

    /** Called by MainActivity before either screen starts. */
    static void init(Context context) {
        prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /** True while the premium sounds (2, 3 and 4) are locked: until a purchase is recorded. */
    public static boolean b() {
        return !prefs.getBoolean("isPurchaseMade", false);
    }
}

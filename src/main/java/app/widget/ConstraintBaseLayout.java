/*
 * Abstract ConstraintLayout base for subclasses. Its only constructor passes a null attribute set,
 * and the static enabled flag is shared by every instance.
 */
package app.widget;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.y_2;

public abstract class ConstraintBaseLayout extends ConstraintLayout implements y_2 {

    protected ConstraintBaseLayout(Context context) {
        super(context, null);
    }

    public static boolean enabled;
}

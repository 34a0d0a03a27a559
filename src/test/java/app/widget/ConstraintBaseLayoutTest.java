/*
 * Checks that a minimal subclass of ConstraintBaseLayout, declared here with just a context
 * constructor, measures and lays out a child at the size its layout params give.
 */
package app.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstraintBaseLayoutTest {

    static class Layout extends ConstraintBaseLayout {
        Layout(Context context) {
            super(context);
        }
    }

    @Test
    public void aSubclassLaysOutItsChildren() {
        Context context = RuntimeEnvironment.getApplication();
        Layout layout = new Layout(context);
        View child = new View(context);
        // A 40 by 30 child in an exactly 100 by 100 layout is still 40 by 30 after layout, so the
        // params' size is used rather than the parent's.
        layout.addView(child, new ConstraintBaseLayout.LayoutParams(40, 30));
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        assertEquals(40, child.getWidth());
        assertEquals(30, child.getHeight());
    }
}

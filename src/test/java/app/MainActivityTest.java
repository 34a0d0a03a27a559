/*
 * Checks which fragment MainActivity places in android.R.id.content: RecorderFragment by default,
 * and ChatFragment when the fragment extra is FRAG_TEXT.
 */
package app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.ChatFragment;
import app.chat.RecorderFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the activity through its whole setup so the committed transaction has run and the
     * fragment can be found.
     */
    private static Fragment screen(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void startsOnTheCallScreenOrWithFragTextOnTheChat() {
        assertTrue(screen(new Intent()) instanceof RecorderFragment);
        assertTrue(screen(new Intent().putExtra("fragment", "FRAG_TEXT")) instanceof ChatFragment);
    }
}

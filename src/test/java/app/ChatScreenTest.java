/*
 * Drives the chat screen through MainActivity started with the FRAG_TEXT extra. The tests check
 * the paid conversation, the order of conversations across starts, the video prompt for unpaid
 * users, the empty-field and offline dialogs, the call-to-action log, and replies that fall due
 * during a pause. A reply arrives five seconds after the screen starts or a message is sent, so
 * the tests idle the main looper by that much. startPaid commits the purchase flag before
 * starting, and tearDown sets RewardedAd back to unfilled so one test's fill does not carry into
 * the next.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import rewarded.RewardedAd;

/** What ChatFragment does, through MainActivity started with "fragment" = "FRAG_TEXT". */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * The exact message the screen shows when the video fails to load.
     */
    private static final String AD_FAILED = "There was a problem loading the video. Press the blue 'SEND' button to try again.";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Sounds.install();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        RewardedAd.setFilledForTest(false);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "FRAG_TEXT")).setup();
        activity = controller.get();
    }

    private void startPaid() {
        prefs.edit().putBoolean("isPurchaseMade", true).commit();
        start();
    }

    private static void waitSeconds(int seconds) {
        // Idles the whole span in one call; each wait here covers a single five-second reply
        // delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private EditText input() {
        return activity.findViewById(R.id.inputFieldView);
    }

    /**
     * Sets the field and clicks send, the same path a user's tap takes.
     */
    private void send(String text) {
        input().setText(text);
        activity.findViewById(R.id.sendButton).performClick();
    }

    private String[] conversation(int resId) {
        return activity.getResources().getStringArray(resId);
    }

    /** The texts that the message list shows, through its adapter. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<String> messages() {
        // Builds and binds a fresh holder for each position instead of reading the list's child
        // views, so rows that are off screen or not yet laid out still count.
        RecyclerView list = activity.findViewById(R.id.messageListView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.messageText)).getText().toString());
        }
        return texts;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void clickDialog(int button) {
        // Idles after the click so the work the button's listener posts runs before the next
        // assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * With the purchase recorded, the field stays disabled until the first reply arrives five
     * seconds in; that reply plays reply_sound and vibrates for 500 ms.
     */
    @Test
    public void paidConversationRunsToTheEnd() {
        startPaid();
        String[] replies = conversation(R.array.first_conversation);
        assertFalse(input().isEnabled());
        waitSeconds(5);
        assertEquals(List.of(replies[0]), messages());
        assertTrue(input().isEnabled());
        assertEquals(Sounds.fd(R.raw.reply_sound), Sounds.last());
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Five answers are sent, the second by the keyboard's done action rather than the button.
        // Each send plays send_sound, clears and disables the field, and five seconds later the
        // answer and the next reply are both shown.
        String[] answers = {"Ann", "Seven", "Red", "Cat", "Moon"};
        List<String> expected = new ArrayList<>(List.of(replies[0]));
        for (int i = 0; i < answers.length; i++) {
            input().setText(answers[i]);
            if (i == 1) {
                input().onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else {
                activity.findViewById(R.id.sendButton).performClick();
            }
            assertEquals(Sounds.fd(R.raw.send_sound), Sounds.last());
            assertFalse(input().isEnabled());
            assertEquals("", input().getText().toString());
            waitSeconds(5);
            expected.add(answers[i]);
            // Answers one to four get replies 1 to 4. The fifth gets reply 5 with the first,
            // fourth and fifth answers filled in lowercased: Ann, Cat and Moon become ann, cat and
            // moon.
            expected.add(i < 4 ? replies[i + 1] : String.format(replies[5], "ann", "cat", "moon"));
        }
        assertEquals(expected, messages());

        // Once all six replies are used, a further message is shown but gets no reply, and the
        // field is enabled again.
        send("Bye");
        waitSeconds(5);
        expected.add("Bye");
        assertEquals(expected, messages());
        assertTrue(input().isEnabled());
    }

    /**
     * Each fresh start takes the next of the four arrays; the fifth start takes the second array,
     * not the first.
     */
    @Test
    public void eachStartTakesTheNextConversation() {
        int[] order = {R.array.first_conversation, R.array.second_conversation, R.array.third_conversation,
                R.array.fourth_conversation, R.array.second_conversation};
        for (int resId : order) {
            startPaid();
            waitSeconds(5);
            assertEquals(conversation(resId)[0], messages().get(0));
        }
    }

    /**
     * An unpaid start shows the prompt. Tapping its positive button with no ad loaded shows
     * AD_FAILED, and no reply comes. Once an ad is filled, pressing send, even with an empty
     * field, brings up a dialog whose positive button starts the first conversation. After that, a
     * sent answer appears at once as message 1.
     */
    @Test
    public void unpaidUserWatchesTheAdBeforeTexting() {
        start();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(AD_FAILED, dialogMessage());
        waitSeconds(5);
        assertTrue(messages().isEmpty());

        RewardedAd.setFilledForTest(true);
        send("");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitSeconds(5);
        assertEquals(List.of(conversation(R.array.first_conversation)[0]), messages());
        send("Ann");
        assertEquals("Ann", messages().get(1));
    }

    /**
     * For a paid user, an empty send shows the type-a-message dialog and adds nothing beyond the
     * first reply. An unpaid start with no active network shows the connect dialog, since
     * NetworkUtil.isOnline is false when the active network is null.
     */
    @Test
    public void emptyFieldAndOfflineShowTheirDialogs() {
        startPaid();
        waitSeconds(5);
        send("");
        assertEquals("Please type a message.", dialogMessage());
        assertEquals(1, messages().size());

        prefs.edit().putBoolean("isPurchaseMade", false).commit();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertEquals("Please connect to the internet to setup texting", dialogMessage());
    }

    /**
     * Two clicks on the call-to-action button log FRAG_TEXT once, and the prompt's negative button
     * calls navigateBack, which finishes MainActivity.
     */
    @Test
    public void ctaLogsOnceAndDecliningGoesBack() {
        start();
        activity.findViewById(R.id.ctaButton).performClick();
        activity.findViewById(R.id.ctaButton).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("MainActivity").stream().filter(log -> log.msg.equals("FRAG_TEXT")).count());

        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * A reply that falls due while paused is held: nothing shows during the pause, and on resume
     * it appears with no further idling and the field is enabled.
     */
    @Test
    public void replyDueWhilePausedArrivesOnResume() {
        startPaid();
        controller.pause();
        waitSeconds(5);
        assertTrue(messages().isEmpty());
        controller.resume();
        assertEquals(1, messages().size());
        assertTrue(input().isEnabled());

        // The user's own message shows during the pause; only the reply waits for the resume.
        send("Ann");
        controller.pause();
        waitSeconds(5);
        assertEquals(2, messages().size());
        controller.resume();
        assertEquals(conversation(R.array.first_conversation)[1], messages().get(2));
        assertTrue(input().isEnabled());
    }
}

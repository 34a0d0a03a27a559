/*
 * Drives the call screen through MainActivity under Robolectric, with Sounds recording each media
 * source in the order it plays. The tests cover the opening sound and volume hint, the timer, and
 * which clip or sound each button plays before and after the unlock. They also cover recording
 * with its permission and microphone checks, and the in-call request. Each test starts a fresh
 * activity through start or startUnlocked; startUnlocked grants the microphone permission and then
 * waits ten seconds, the point at which the timer test sees the timer appear. The helpers find
 * views by the ids the screen uses and read the latest alert dialog's message.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** What RecorderFragment does, through MainActivity's default screen. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;

    /**
     * Sounds.install clears the played list, so each test's list starts with what its own start
     * plays. The microphone feature is on unless a test turns it off, and prefs is the same file
     * Feature.init opens, so writes here change what the screen reads.
     */
    @Before
    public void setUp() {
        Sounds.install();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        prefs = application.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The permission is granted before start so the screen never needs to request it, and the
     * ten-second wait passes the unlock point.
     */
    private void startUnlocked() {
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        waitSeconds(10);
    }

    /** Second by second, as each tick of the timer posts the next. */
    private static void waitSeconds(long seconds) {
        // For example, waitSeconds(75) runs 75 one-second steps, moving the timer from 00:00 to
        // 01:15.
        for (long i = 0; i < seconds; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String timer() {
        return ((TextView) activity.findViewById(R.id.i0)).getText().toString();
    }

    /**
     * Compares frames by the resource id the drawable was created from, not by its pixels.
     */
    private int fairyFrame() {
        return shadowOf(((ImageView) activity.findViewById(R.id.P)).getDrawable()).getCreatedFromResId();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * With FAIRY_NUMBER set to 1, opening plays only raw d, shows the volume hint, shows frame_1,
     * and gives V the drawable b as its background.
     */
    @Test
    public void openingPlaysTheIntroAndHintsAtTheVolumeOnce() {
        prefs.edit().putInt("FAIRY_NUMBER", 1).commit();
        start();
        assertEquals(List.of(Sounds.raw(R.raw.d)), Sounds.played);
        assertEquals("If you cannot hear anything make sure your devices volume is turned up!", dialogMessage());
        assertEquals(R.drawable.frame_1, fairyFrame());
        assertEquals(R.drawable.b, shadowOf(activity.findViewById(R.id.V).getBackground()).getCreatedFromResId());

        // A second start in the same process shows no new dialog, so the hint appears once even
        // for a new activity.
        int dialogs = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Before the unlock the timer is hidden and the frame is c; after ten seconds the timer shows
     * 00:00 and the frame is d.
     */
    @Test
    public void timerShowsFromUnlockWrapsAndStopsWhilePaused() {
        start();
        View timerView = activity.findViewById(R.id.i0);
        assertEquals(View.INVISIBLE, timerView.getVisibility());
        assertEquals(R.drawable.c, fairyFrame());
        waitSeconds(10);
        assertEquals(View.VISIBLE, timerView.getVisibility());
        assertEquals("00:00", timer());
        assertEquals(R.drawable.d, fairyFrame());
        waitSeconds(75);
        assertEquals("01:15", timer());
        // 75 + 58·60 + 44 = 3599 seconds, the last second of an hour; one more second wraps the
        // timer to 00:00 rather than 60:00.
        waitSeconds(58 * 60 + 44);
        assertEquals("59:59", timer());
        waitSeconds(1);
        assertEquals("00:00", timer());

        // While paused the timer does not advance; after resume it counts on from where it
        // stopped.
        controller.pause();
        waitSeconds(5);
        assertEquals("00:00", timer());
        controller.resume();
        waitSeconds(1);
        assertEquals("00:01", timer());
    }

    /**
     * Before the unlock, each sound button plays a clip instead of its sound. Five clicks on five
     * different buttons give a, b, c, a, b, so the clips rotate in a fixed order of three
     * whichever button is pressed.
     */
    @Test
    public void clipsRotateAndSoundButtonsPlayClipsBeforeUnlock() {
        start();
        click(R.id.n);
        click(R.id.p);
        click(R.id.A);
        click(R.id.u);
        click(R.id.s);
        assertEquals(List.of(Sounds.raw(R.raw.d), Sounds.fd(R.raw.a), Sounds.fd(R.raw.b), Sounds.fd(R.raw.c),
                Sounds.fd(R.raw.a), Sounds.fd(R.raw.b)), Sounds.played);
    }

    /** A recorder whose stop fails, as a device's does when stopped right after it starts. */
    @Implements(MediaRecorder.class)
    public static class ShadowRecorderStoppedTooSoon extends ShadowMediaRecorder {
        /**
         * Only stop is replaced; the shadow still tracks state, so the test can see the release
         * that follows the failed stop.
         */
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    /**
     * After the unlock, pressing u plays raw e and, a second later, is recording into
     * RECORDED_FILENAME.3gp in the files dir. Pressing u again must release the recorder even
     * though stop throws here.
     */
    @Test
    @Config(shadows = ShadowRecorderStoppedTooSoon.class)
    public void soundOnePlaysThenRecords() throws Exception {
        startUnlocked();
        click(R.id.u);
        assertEquals(Sounds.raw(R.raw.e), Sounds.last());
        waitSeconds(1);

        // Reads the fragment's private field named recorder by reflection, so renaming that field
        // breaks this test.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Field field = screen.getClass().getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(screen));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(activity.getFilesDir() + "/RECORDED_FILENAME.3gp", recorder.getOutputPath());

        click(R.id.u);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    /**
     * Without a granted permission, pressing u after the unlock starts the permission request as
     * an activity for result. The test answers it with the denied-result extras, then idles so the
     * result is delivered before the dialog is checked.
     */
    @Test
    public void deniedPermissionAndNoMicrophoneShowTheirDialogs() {
        start();
        waitSeconds(10);
        click(R.id.u);
        ShadowActivity shadowActivity = shadowOf(activity);
        Intent request = shadowActivity.getNextStartedActivityForResult().intent;
        shadowActivity.receiveResult(request, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.RECORD_AUDIO})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
        shadowOf(getMainLooper()).idle();
        assertEquals("Allow permission to access the microphone in device settings to use this feature.", dialogMessage());

        // With the microphone feature off, pressing u shows the R.string.l text, even though the
        // permission is still denied at this point.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, false);
        click(R.id.u);
        assertEquals(activity.getString(R.string.l), dialogMessage());
    }

    /**
     * Feature.b reads the preference on each call, so committing the purchase mid-test switches E,
     * D and G from clips a, b and c to raw f, g and h without a restart.
     */
    @Test
    public void premiumSoundsPlayClipsUntilAPurchase() {
        startUnlocked();
        click(R.id.E);
        assertEquals(Sounds.fd(R.raw.a), Sounds.last());
        click(R.id.D);
        assertEquals(Sounds.fd(R.raw.b), Sounds.last());
        click(R.id.G);
        assertEquals(Sounds.fd(R.raw.c), Sounds.last());

        prefs.edit().putBoolean("isPurchaseMade", true).commit();
        click(R.id.E);
        assertEquals(Sounds.raw(R.raw.f), Sounds.last());
        click(R.id.D);
        assertEquals(Sounds.raw(R.raw.g), Sounds.last());
        click(R.id.G);
        assertEquals(Sounds.raw(R.raw.h), Sounds.last());
    }

    /**
     * After the unlock, B plays raw i and s plays the recording. One second later, the length
     * Sounds gives every source, raw i is the last source again.
     */
    @Test
    public void playbackThenSoundFiveAndInCallTellsTheHostOnce() {
        startUnlocked();
        click(R.id.B);
        assertEquals(Sounds.raw(R.raw.i), Sounds.last());
        click(R.id.s);
        assertEquals(DataSource.toDataSource(activity.getFilesDir() + "/RECORDED_FILENAME.3gp"), Sounds.last());
        waitSeconds(1);
        assertEquals(Sounds.raw(R.raw.i), Sounds.last());

        // Two clicks on h reach MainActivity.onInCall once, seen as a single FRAG_IN_CALL line
        // under the MainActivity log tag.
        click(R.id.h);
        click(R.id.h);
        assertEquals(1, ShadowLog.getLogsForTag("MainActivity").stream().filter(log -> log.msg.equals("FRAG_IN_CALL")).count());
    }
}

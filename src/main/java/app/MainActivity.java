package app;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.chat.ChatFragment;
import app.chat.RecorderFragment;
import consent.ConsentInfo;

/**
 * The launcher activity. It shows the call screen, or the chat screen when started with the extra
 * "fragment" = "FRAG_TEXT".
 */
public class MainActivity extends FragmentActivity implements ChatFragment.ChatHost, RecorderFragment.CallListener {

    private static final String TAG = "MainActivity";

    private final ConsentInfo consentInfo = new ConsentInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Feature.init(this);
        if (savedInstanceState == null) {
            Fragment screen = "FRAG_TEXT".equals(getIntent().getStringExtra("fragment"))
                    ? ChatFragment.newInstance() : RecorderFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commit();
        }
    }

    @Override
    public void navigateBack() {
        finish();
    }

    /** There is no analytics in this app: events go to the log. */
    @Override
    public void logEvent(String event) {
        Log.i(TAG, event);
    }

    @Override
    public ConsentInfo getAdConfig() {
        return consentInfo;
    }

    /** The in-call screen is not part of this app: the request goes to the log. */
    @Override
    public void onInCall(String tag) {
        Log.i(TAG, tag);
    }
}

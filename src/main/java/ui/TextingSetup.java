package ui;

import android.app.AlertDialog;
import android.content.Context;

/** The step before texting: asks the user to watch a short video, which leads to the rewarded ad. */
public class TextingSetup {

    public interface Listener {
        void onTextingReady();
        void navigateBack();
        Context getContext();
    }

    private final AlertDialog prompt;

    public TextingSetup(Listener listener) {
        prompt = new AlertDialog.Builder(listener.getContext())
                .setMessage("Watch a short video to start texting with the fairy.")
                .setPositiveButton("Watch", (dialog, which) -> listener.onTextingReady())
                .setNegativeButton("Not now", (dialog, which) -> listener.navigateBack())
                .setCancelable(false)
                .show();
    }

    /** Texting has started: closes the prompt if it is still open. */
    public void start() {
        if (prompt.isShowing()) prompt.dismiss();
    }
}

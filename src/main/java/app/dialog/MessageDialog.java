/*
 * Shows a message with one OK button as soon as it is constructed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** Shows a message with an OK button. */
public class MessageDialog {

    public MessageDialog(Context context, String message) {
        // The null listener means OK only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

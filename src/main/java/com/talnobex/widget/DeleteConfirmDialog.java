/*
 * Shows a delete-or-cancel dialog and calls the registered listener only when the positive button
 * is pressed. The deletion itself is left to the listener, which is read at the moment of the tap.
 */
package com.talnobex.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bluefishapp.mp3cutter.R;

/**
 * Asks whether to delete a file; the listener hears only a confirmation.
 */
public class DeleteConfirmDialog {

    public interface OnConfirmListener {
        public void onConfirm();
    }

    Context context;
    OnConfirmListener listener;

    public DeleteConfirmDialog(Context context) {
        this.context = context;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete_title);
        builder.setMessage(R.string.delete_message);
        builder.setPositiveButton(R.string.delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, confirming just closes the dialog.
                if (listener != null)
                    listener.onConfirm();
            }
        });
        // Cancel passes a null listener, so it closes without any callback.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }
}

/*
 * Lists the set_as_choices array and maps the tapped index to an action: the first three set a
 * system default sound through RingtoneHelper, and any other opens ChooseContactActivity for the
 * file. From API 23 on, setting a default first checks the write-settings permission; without it
 * the settings screen opens and nothing is set, so the user must choose again after granting. A
 * toast reports success or failure using the chosen entry's own text.
 */
package com.talnobex.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.bluefishapp.mp3cutter.R;

import talnobex.music.mp3cutter.ChooseContactActivity;
import talnobex.music.mp3cutter.RingtoneHelper;

import java.io.File;

/**
 * Offers to make a file the ringtone, notification sound or alarm, or one contact's ringtone.
 */
public class SetAsDialog {

    Context context;
    String path;

    public SetAsDialog(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public void show() {
        final String[] choices = context.getResources().getStringArray(R.array.set_as_choices);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.set_as_title);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes 0, 1 and 2 map to ringtone, notification and alarm, and any index from 3
                // up falls to the contact branch, so the array's order must match this mapping.
                if (which == 0)
                    setAs(RingtoneManager.TYPE_RINGTONE, choices[which]);
                else if (which == 1)
                    setAs(RingtoneManager.TYPE_NOTIFICATION, choices[which]);
                else if (which == 2)
                    setAs(RingtoneManager.TYPE_ALARM, choices[which]);
                else {
                    // ChooseContactActivity reads the data URI's text back as the file path.
                    Intent intent = new Intent(context, ChooseContactActivity.class);
                    // Uri.parse keeps the plain path string as given, so its text comes back
                    // unchanged on the other side.
                    intent.setData(Uri.parse(path));
                    context.startActivity(intent);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Changing a default sound writes system settings. Until the app may do that, the settings
     * screen is opened instead; request code 125 is the one the calling activity answers.
     */
    private void setAs(int type, String choice) {
        // Settings.System.canWrite exists only from API 23, so the version check comes first and
        // older versions go straight to setting the sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            // Only an Activity can start for a result; from any other context the screen is
            // started in a new task and no result comes back.
            if (context instanceof Activity)
                ((Activity) context).startActivityForResult(intent, 125);
            else
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // choice is the tapped entry's label, inserted into the toast text for both outcomes.
        if (RingtoneHelper.setAsRingtone(context, new File(path), type))
            Toast.makeText(context, context.getString(R.string.set_as_done, choice), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, context.getString(R.string.set_as_failed, choice), Toast.LENGTH_SHORT).show();
    }
}

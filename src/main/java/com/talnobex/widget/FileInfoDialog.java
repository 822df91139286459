/*
 * Builds a four-line message from one path and shows it in a dialog with a single OK button. The
 * name and folder come from splitting the path with File, the size from MediaUtils formatted by
 * FileSizeFormatter, and the duration from MediaUtils.
 */
package com.talnobex.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.bluefishapp.mp3cutter.R;

import app.player.FileSizeFormatter;
import app.player.MediaUtils;

import java.io.File;

/**
 * Shows a file's name, folder, size and duration.
 */
public class FileInfoDialog {

    Context context;
    String path;

    public FileInfoDialog(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public void show() {
        File file = new File(path);
        // Each line is a localized label, a space and the value; for a path with no folder part
        // getParent returns null, which string concatenation writes as the text null.
        String message = context.getString(R.string.info_name) + " " + file.getName() + "\n"
                + context.getString(R.string.info_folder) + " " + file.getParent() + "\n"
                + context.getString(R.string.info_size) + " " + FileSizeFormatter.formatSize(MediaUtils.getFileSize(path)) + "\n"
                + context.getString(R.string.info_duration) + " " + MediaUtils.getDuration(file);
        new AlertDialog.Builder(context)
                .setTitle(R.string.info_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }
}

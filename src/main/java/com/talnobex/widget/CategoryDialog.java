/*
 * Builds and shows a single-choice dialog of categories from a string array, with the stored index
 * pre-checked, and reports the tapped index to an optional listener. The caller sets the index and
 * the listener before calling show, since both are read only while the dialog is built or tapped.
 */
package com.talnobex.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bluefishapp.mp3cutter.R;

/**
 * Lets the user pick what the song list shows, by index: 0 all songs, 1 albums, 2 artists,
 * 3 folders, 4 the app's own output folder. The current choice is shown selected.
 */
public class CategoryDialog {

    public interface OnCategorySelectedListener {
        public void onCategorySelected(int index);
    }

    Context context;
    String title;
    /**
     * Defaults to 0, the first entry, when setSelectedCategory is never called; the value goes
     * straight to the builder as the checked item.
     */
    int selectedCategory = 0;
    OnCategorySelectedListener listener;

    public CategoryDialog(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void setSelectedCategory(int selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(R.array.song_categories, selectedCategory, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing on the tap makes one touch both choose and close; without it the list
                // would stay open after a pick.
                dialog.dismiss();
                if (listener != null)
                    listener.onCategorySelected(which);
            }
        });
        // Cancel has no click listener, so it only closes the dialog and the category listener is
        // never called.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }
}

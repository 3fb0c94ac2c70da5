/*
 * Shows a plain Dialog with a title, a text and one OK button that dismisses it. The texts are
 * stored at construction and put into the views in onCreate, which runs when the dialog is first
 * shown.
 */
package com.ll.fishreader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.ll.paofureader.R;

/**
 * The shelf's coin dialog: what the coins are, from the server's coin info.
 */
public class BookShelfFishCoinDialog extends Dialog {
    private final String title;
    private final String content;

    public BookShelfFishCoinDialog(Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since a window feature cannot be changed once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_book_shelf_fish_coin);
        // A transparent window background drops the default dialog frame, so only the layout's own
        // background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.fish_coin_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.fish_coin_dialog_content)).setText(content);
        findViewById(R.id.fish_coin_dialog_ok).setOnClickListener(v -> dismiss());
    }
}

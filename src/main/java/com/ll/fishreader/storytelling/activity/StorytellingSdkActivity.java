/*
 * Shows one string resource in a TextView built in code, with no layout file. start opens it from
 * any activity, and it reads no extras.
 */
package com.ll.fishreader.storytelling.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ll.paofureader.R;

/**
 * Shown when the read-aloud engine could not be set up.
 */
public class StorytellingSdkActivity extends AppCompatActivity {

    /**
     * The explicit intent carries no extras, so the screen shows the same text every time.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, StorytellingSdkActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.storytelling_sdk_unavailable);
        setContentView(message);
    }
}

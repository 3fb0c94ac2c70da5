/*
 * Builds an update prompt from the arguments made by newArguments. The title carries the version,
 * the message the change notes, and the download button opens the URL with ACTION_VIEW. A forced
 * update makes the dialog not cancelable and drops the later button.
 */
package com.ll.fishreader.update;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ll.paofureader.R;

/**
 * Tells of a newer version and opens its download. A forced update cannot be put off.
 */
public class UpdateDialogFragment extends DialogFragment {
    private static final String KEY_VERSION = "new_version";
    private static final String KEY_FORCE = "force_update";
    private static final String KEY_CONTENT = "update_content";
    private static final String KEY_URL = "download_url";

    /**
     * Callers pass the result to setArguments; onCreateDialog reads these same keys.
     */
    public static Bundle newArguments(String newVersion, boolean forceUpdate, String updateContent, String downloadUrl) {
        Bundle args = new Bundle();
        args.putString(KEY_VERSION, newVersion);
        args.putBoolean(KEY_FORCE, forceUpdate);
        args.putString(KEY_CONTENT, updateContent);
        args.putString(KEY_URL, downloadUrl);
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments give an empty bundle: not forced, with a null version, message and
        // URL.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean force = args.getBoolean(KEY_FORCE);
        // Not cancelable means back and outside taps don't close a forced update.
        setCancelable(!force);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.update_dialog_title, args.getString(KEY_VERSION)))
                .setMessage(args.getString(KEY_CONTENT))
                .setPositiveButton(R.string.update_dialog_download, (dialog, which) -> download(args.getString(KEY_URL)));
        if (!force) {
            builder.setNegativeButton(R.string.update_dialog_later, null);
        }
        return builder.create();
    }

    private void download(String url) {
        try {
            // Uri.parse throws on a null URL, and a device with no handler throws
            // ActivityNotFoundException. Both land in the catch, so a failed download is only
            // logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

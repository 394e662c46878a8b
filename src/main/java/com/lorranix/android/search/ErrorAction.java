/*
 * Shows an error dialog over this screen and, when OK is pressed, can open another screen by class
 * name before closing itself. The dialog cannot be cancelled, so OK is the only way out.
 */
package com.lorranix.android.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lorranix.android.AppActivity;
import com.lorranix.android.lib.R;

/**
 * Shows the "message" extra in a dialog that cannot be cancelled; OK opens the screen named by the
 * "next" extra, if any, and closes this one.
 */
public class ErrorAction extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String next = getIntent().getStringExtra("next");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.error_title);
        builder.setMessage(getIntent().getStringExtra("message"));
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // An absent or empty "next" extra skips the jump; this screen is finished either
                // way.
                if (next != null && next.length() > 0) {
                    Intent nextScreen = new Intent();
                    nextScreen.setClassName(ErrorAction.this, next);
                    // With CLEAR_TOP, if the named screen is already in the task, the screens
                    // above it are closed instead of another copy being stacked.
                    nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextScreen);
                }
                finish();
            }
        });
        builder.create().show();
    }
}

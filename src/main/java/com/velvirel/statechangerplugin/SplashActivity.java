/*
 * Shows a spinning loading image for half a second, then checks the current date against a fixed
 * expiry date. Before that, it loads the default SharedPreferences into the static
 * ApiClient.prefs, which the settings and recording screens read, and it logs every stored entry.
 * If the date has passed, it shows a dialog whose button finishes the activity. Otherwise it
 * starts HelpActivity in a fresh task and finishes.
 */
package com.velvirel.statechangerplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.velvirel.library.ApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import androidx.multidex.MultiDex;

public class SplashActivity extends Activity implements Runnable {
    AlertDialog dialog;
    private final Handler handler = new Handler();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs MultiDex support as soon as the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Sets the static preferences handle, which code elsewhere that reads ApiClient.prefs
        // needs set first.
        ApiClient.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Map<String, ?> allPrefs = ApiClient.prefs.getAll();
        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            Log.d("SplashActivity", entry.getKey() + ": " + entry.getValue().toString());
        }
        // Calls run() on this activity after 500 ms, unless it is destroyed first.
        handler.postDelayed(this, 500);

        ImageView loadingImageView = findViewById(R.id.loading);
        // Pivots at the image center and makes one full turn every 300 ms, repeated forever at
        // constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(300);
        loadingImageView.startAnimation(rotateAnimation);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending run so a destroyed splash does not open the next screen.
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void run() {
        // The pattern is day/month/year, so the literal is read in that order.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date trialExpirationDate = null;
        try {
            trialExpirationDate = formatter.parse("01/01/2022");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentDate = new Date();

        // Past the expiry date: shows an alert whose Ok button dismisses it and finishes the
        // splash.
        if (currentDate.after(trialExpirationDate)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.alert_msg_title));
            builder.setMessage(getString(R.string.alert_msg_out_date));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SplashActivity.this.dialog.dismiss();
                    finish();
                }
            });
            dialog = builder.create();
            dialog.show();
        } else {
            // NEW_TASK with CLEAR_TASK starts HelpActivity as the root of a fresh task, so back
            // does not return to the splash.
            Intent intent = new Intent(this, HelpActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}

/*
 * Hosts a WebViewFragment in a screen titled with the websiteTitle string and subtitled with the
 * current ApiClient.serverAddress. Both the Up arrow and the back key close the screen.
 */
package com.velvirel.library;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.statechanger.main.Ids;
import app.statechanger.main.Layouts;
import app.statechanger.main.Strings;
import app.statechanger.main.WebViewFragment;

public class WebsiteActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library the Up navigation was handled.
        finish();
        return true;
    }

    public void setActionBarText(String title, String subtitle) {
        androidx.appcompat.app.ActionBar actionBar =  this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityWebsite);
        // The subtitle shows whatever address was stored last, as read once when the activity is
        // created.
        setActionBarText(getString(Strings.websiteTitle), ApiClient.serverAddress);
        WebViewFragment f = new WebViewFragment();
        // replace leaves exactly one fragment in the container, and a new one is created on every
        // onCreate.
        getSupportFragmentManager().beginTransaction().replace(Ids.fragmentContainer, f).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

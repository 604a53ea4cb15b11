/*
 * Shows a help pager built from three titles and bodies, and remembers in shared preferences that
 * it was seen, so later launches go straight to MainActivity. onCreate must assign the shared
 * static ApiClient.prefs before anything reads it. It then logs every stored entry and checks the
 * flag. openMainActivity stores the flag, starts MainActivity in a fresh task and finishes this
 * activity. Back presses are swallowed, so the next button is the way out.
 */
package com.velvirel.statechangerplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.velvirel.library.ApiClient;

import java.util.Map;

import adapter.HelpPagerAdapter;
import androidx.multidex.MultiDex;

public class HelpActivity extends Activity {

    public static final String TAG = HelpActivity.class.getSimpleName();

    private void onNextClicked(View view){

        openMainActivity();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installing here, before onCreate, makes classes in secondary dex files loadable for the
        // rest of startup.
        MultiDex.install(this);
    }

    public void openMainActivity()
    {
        // apply writes in the background; the flag is set before leaving, so the next onCreate
        // skips the help.
        ApiClient.prefs.edit().putBoolean("key_config_has_helped", true).apply();
        Intent intent = new Intent(this, MainActivity.class);

        // NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity is its only
        // activity and back cannot return to the help screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        // Must come before getAll and openMainActivity below, which both read this static field.
        ApiClient.prefs = PreferenceManager.getDefaultSharedPreferences(HelpActivity.this);

        Map<String, ?> prefsMap = ApiClient.prefs.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()){
            Log.d(TAG, entry.getKey()+ ": " + entry.getValue().toString());
        }

        if (ApiClient.prefs.getBoolean("key_config_has_helped", false)) {

            // onCreate keeps running after this call, so the pager below is still built while the
            // activity finishes.
            openMainActivity();
        }

        String[] pageTitles = new String[]{getResources().getString(R.string.help_page_title1),
                getResources().getString(R.string.help_page_title2),
                getResources().getString(R.string.help_page_title3)};

        String[] pageBody = new String[]{getResources().getString(R.string.help_page_text1),
                getResources().getString(R.string.help_page_text2),
                getResources().getString(R.string.help_page_text3)};

        ViewPager viewPager = findViewById(R.id.pager);
        // Five drawables, with how and why repeated, are passed next to three titles and bodies;
        // the adapter decides how many are used.
        HelpPagerAdapter pagerAdapter = new HelpPagerAdapter(this, pageTitles, pageBody,
                new int[]{ R.drawable.bg_tuto_page_how,
                        R.drawable.bg_tuto_page_what,
                        R.drawable.bg_tuto_page_why,
                        R.drawable.bg_tuto_page_how,
                        R.drawable.bg_tuto_page_why
                });
        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.bt_next).setOnClickListener(view -> onNextClicked(view));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning true consumes back, so the activity cannot be dismissed that way.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}

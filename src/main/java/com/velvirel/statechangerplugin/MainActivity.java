package com.velvirel.statechangerplugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.velvirel.library.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.bill.BillFragment;
import app.bill.BillingManager;
import app.statechanger.main.MeasurementData;

/**
 * The main screen: a row of buttons over the screen they open (profile, shop). It connects the
 * billing client and signs the user in with Google.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int RC_SIGN_IN = 9001;

    private static MainActivity instance;
    private GoogleSignInClient signInClient;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        findViewById(R.id.btn_nav_profile).setOnClickListener(v -> showScreen(new ProfileFragment()));
        findViewById(R.id.btn_nav_shop).setOnClickListener(v -> showScreen(new BillFragment()));
        if (savedInstanceState == null) {
            showScreen(new ProfileFragment());
        }

        // Its finished setup calls fetchUserInfo().
        BillingManager.connect();
    }

    private void showScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, screen).commit();
    }

    public void showSignInFragment() {
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                showAccount(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
            } catch (ApiException e) {
                Log.w(TAG, "Sign-in failed: " + e.getStatusCode());
            }
        }
    }

    /** Shows the account already signed in, if any, and updates the profile. */
    public void fetchUserInfo() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            showAccount(account);
        } else {
            updateProfile();
        }
    }

    private void showAccount(GoogleSignInAccount account) {
        MeasurementData user = ApiClient.cacheStore;
        user.setName(account.getDisplayName());
        user.setLabel(account.getEmail());
        user.setChannel(Integer.parseInt(ApiClient.prefs.getString("nami_pref_user_gender", "0")));
        user.setSampleCount(Integer.parseInt(ApiClient.prefs.getString("nami_pref_user_age", "0")));
        ApiClient.separator = account.getId();
        ApiClient.loggedIn = true;

        Uri photo = account.getPhotoUrl();
        if (photo != null) {
            new Thread(() -> {
                byte[] bytes = download(photo);
                runOnUiThread(() -> {
                    user.setPayload(bytes);
                    updateProfile();
                });
            }).start();
        }
        updateProfile();
    }

    private static byte[] download(Uri uri) {
        try (InputStream in = new URL(uri.toString()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "No photo: " + e.getMessage());
            return null;
        }
    }

    private void updateProfile() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (shown instanceof ProfileFragment) {
            ((ProfileFragment) shown).updateUI();
        }
    }

    public void signOut() {
        signInClient.signOut();
        ApiClient.separator = "#";
        ApiClient.loggedIn = false;
    }

    public Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }
}

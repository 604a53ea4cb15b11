/*
 * Profile screen that looks up its views through the MainActivity singleton, shows sign-in state
 * and the user's name, label and picture from ApiClient.cacheStore, and writes spinner and e-mail
 * edits back to ApiClient.prefs and that cache. onCreateView inflates the layout.
 * onActivityCreated then finds the views, wires the listeners, restores saved selections and
 * finally calls updateUI. updateUI reads the view fields that onActivityCreated sets, so it
 * depends on that order. onClick routes button taps to sign-in, to sign-out with an app relaunch,
 * or to an external web page.
 */
package com.velvirel.statechangerplugin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.textfield.TextInputLayout;
import com.velvirel.library.ApiClient;

import common.ImageUtils;
import app.statechanger.main.MeasurementData;

import java.util.Objects;

import app.bill.BillingManager;

public class ProfileFragment extends Fragment implements
        View.OnClickListener {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated and dereferenced by updateUI, so updateUI must not reach them
     * before that method has run.
     */
    private TextView statusText;
    private TextView usernameText;
    private TextView emailText;
    private ImageView pictureView;

    /**
     * Scans the button's children in order and writes the label into the first TextView only; if
     * no child is a TextView, the button keeps its default text.
     */
    private void setSignInButtonText(SignInButton button, String text) {
        for (int i = 0; i < button.getChildCount(); i++) {
            View v = button.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setText(text);
                return;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // Views
        statusText = MainActivity.getInstance().findViewById(R.id.status);
        // Lookups search the activity's view tree, and they find these ids because onCreateView
        // has already inflated and attached the fragment layout before onActivityCreated runs.
        usernameText = MainActivity.getInstance().findViewById(R.id.username);
        emailText = MainActivity.getInstance().findViewById(R.id.email);
        pictureView = MainActivity.getInstance().findViewById(R.id.userpicture);

        // Buttons
        MainActivity.getInstance().findViewById(R.id.sign_in_button).setOnClickListener(this);
        MainActivity.getInstance().findViewById(R.id.sign_out_button).setOnClickListener(this);
        MainActivity.getInstance().findViewById(R.id.btn_my_data).setOnClickListener(this);

        // Customize sign-in button.
        SignInButton signInButton = MainActivity.getInstance().findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        // Replaces the default button caption by way of setSignInButtonText.
        setSignInButtonText(signInButton, getString(R.string.sign_in_with_google));

        //USER GENDER
        Spinner spinner = MainActivity.getInstance().findViewById(R.id.spinnerGender);
        // Gender choices come from a string-array resource, and the closed row and the dropdown
        // rows share one layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(MainActivity.getInstance(), R.array.array_spinner_gender, R.layout.layout_spinner_item_profile);
        adapter.setDropDownViewResource(R.layout.layout_spinner_item_profile);
        spinner.setAdapter(adapter);
        // The cached value is used directly as a list position, so it must lie within the range of
        // the gender array.
        spinner.setSelection(ApiClient.cacheStore.getChannel());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.d(TAG, "Spinner1: position=" + position + " id=" + id);
                // The position is saved as a string under the gender key, then read back, parsed
                // and pushed into the cache. For example, position 2 is stored as "2" and
                // setChannel(2) follows. The "0" default applies only when the key is missing.
                ApiClient.prefs.edit().putString("nami_pref_user_gender", String.valueOf(position)).apply();
                ApiClient.cacheStore.setChannel(Integer.parseInt(Objects.requireNonNull(ApiClient.prefs.getString("nami_pref_user_gender", String.valueOf(0)))));
            }


            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                Log.d(TAG, "Spinner1: unselected");
            }
        });

        //USER AGE
        Spinner ageSpinner = MainActivity.getInstance().findViewById(R.id.spinnerAge);
        // Offers ages 0 to 149, so each list position equals the age itself, and getSampleCount()
        // must fall in 0..149 for the setSelection call below.
        Integer[] itemsAge = new Integer[150];
        for (int i = 0; i < 150; i++) {
            itemsAge[i] = i;
        }
        ArrayAdapter<Integer> adapterAge = new ArrayAdapter<>(MainActivity.getInstance(), R.layout.layout_spinner_item_profile, itemsAge);
        adapterAge.setDropDownViewResource(R.layout.layout_spinner_item_profile);
        ageSpinner.setAdapter(adapterAge);
        ageSpinner.setSelection(ApiClient.cacheStore.getSampleCount());
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.d(TAG, "Spinner1: position=" + position + " id=" + id);
                // Uses the same store-then-reload pattern as the gender spinner, under the age
                // key: selecting 30 stores "30" and calls setSampleCount(30).
                ApiClient.prefs.edit().putString("nami_pref_user_age", String.valueOf(position)).apply();
                ApiClient.cacheStore.setSampleCount(Integer.parseInt(Objects.requireNonNull(ApiClient.prefs.getString("nami_pref_user_age", String.valueOf(0)))));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                Log.d(TAG, "Spinner1: unselected");
            }

        });
        //Shared e-mail address
        EditText sharedEmailsInput = MainActivity.getInstance().findViewById(R.id.edit_share_emails_input);

        // Prefills the previously saved address, or empty text when none is stored.
        sharedEmailsInput.setText(ApiClient.prefs.getString("pref_play_shared_emails", ""));

        TextInputLayout sharedEmailsLayout = MainActivity.getInstance().findViewById(R.id.edit_share_emails);

        EditText sharedEmailsEditText = sharedEmailsLayout.getEditText();

        // Fails fast with a NullPointerException if the TextInputLayout holds no EditText.
        Objects.requireNonNull(sharedEmailsEditText);
        sharedEmailsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //Store the setting once it is a valid e-mail address
                if (Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    Toast.makeText(MainActivity.getInstance(), getString(R.string.shared_with_label) + s.toString(), Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor prefEditor = ApiClient.prefs.edit();
                    prefEditor.putString("pref_play_shared_emails", s.toString());
                    prefEditor.apply();
                }
            }
            });

        // Runs last, so the view fields assigned above are in place before updateUI reads them.
        updateUI();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance keeps this fragment object across configuration changes, and
        // onActivityCreated runs again on the new activity to rebind the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_profile, container, false);
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;

        // Sign-in returns early without starting an activity. The other two ids build an intent
        // for the shared startActivity call below, and any unknown id returns without one.
        switch (v.getId()) {
            case R.id.sign_in_button:
                MainActivity.getInstance().showSignInFragment();
                return;
            case R.id.sign_out_button:
                MainActivity.getInstance().signOut();
                // After signing out and finishing, the app relaunches its own launcher intent with
                // FLAG_ACTIVITY_CLEAR_TASK added, so it starts on a fresh task. requireNonNull
                // throws if the package has no launch intent.
                MainActivity.getInstance().finish();
                intent = MainActivity.getInstance().getPackageManager().getLaunchIntentForPackage(MainActivity.getInstance().getPackageName());
                Objects.requireNonNull(intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case R.id.btn_my_data:
                // Opens the page URL from resources in whatever app handles ACTION_VIEW.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.page_url_state_changer)));
                break;
            default:
                return;
        }

        startActivity(intent);
    }


    /**
     * Refreshes ad visibility and the account views from ApiClient state. It returns before
     * touching any view while the fragment is not visible, so it has to be called again once the
     * fragment is shown.
     */
    void updateUI() {

        Log.i(TAG, "updateUI START visible " + isVisible() + " isResumided " + isResumed());
        // Signed-in state depends only on ApiClient.separator: any value other than "#" counts as
        // signed in.
        final boolean signedIn = !ApiClient.separator.equals("#");
        if (!isVisible()) {
            return;
        }
        //Toggle ADS visibility
        if(BillingManager.hasInfiniteGas()) {
            // With infinite gas from billing, the ad container is hidden; otherwise a new ad
            // request is built and passed to the AdView.
            MainActivity.getInstance().findViewById(R.id.layout_ads_by_google).setVisibility(View.GONE);
        }else {
            AdView mAdView = MainActivity.getInstance().findViewById(R.id.ad_view_login);
            mAdView.b(new ads.AdRequest.Builder().build());
        }
        // The ad container is also hidden when the cache is enabled or saved, even if the billing
        // branch above loaded an ad.
        if (ApiClient.cacheStore.isEnabled() || ApiClient.cacheStore.isSaved()) {
            final View linearLayout = MainActivity.getInstance().findViewById(R.id.layout_ads_by_google);
            linearLayout.setVisibility(View.GONE);

        }

        // In the signed-out branch, the shared cache is replaced by a new MeasurementData before
        // the fields are filled, so the name and label shown come from that fresh object, and
        // every other reader of ApiClient.cacheStore sees the reset.
        if (signedIn) {
            MainActivity.getInstance().findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            MainActivity.getInstance().findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);

            statusText.setText(getString(R.string.signed_in_fmt, ApiClient.cacheStore.getName()));
            usernameText.setText(ApiClient.cacheStore.getName());
            emailText.setText(ApiClient.cacheStore.getLabel());

            // The cached payload is converted to a bitmap. When that yields null the default
            // account icon is decoded instead, and if that decode also fails the previous picture
            // stays.
            Bitmap b = ImageUtils.toBitmap(ApiClient.cacheStore.getPayload());
            if(b != null) {
                pictureView.setImageBitmap(b);
            }else{
                 b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_account_circle_black_24dp);
                if (b != null) {
                    pictureView.setImageBitmap(b);
                }
            }

        } else {
            //user logged out
            ApiClient.cacheStore = new MeasurementData();
            MainActivity.getInstance().findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            MainActivity.getInstance().findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);

            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_account_circle_black_24dp);
            if (b != null) {
                pictureView.setImageBitmap(b);
            }
            usernameText.setText(ApiClient.cacheStore.getName());
            emailText.setText(ApiClient.cacheStore.getLabel());
        }

    }
}

/*
 * Checks WebsiteActivity, which reads its device address from ApiClient.serverAddress. With a
 * DeviceServer running, it must title the action bar, show the address as the subtitle and load
 * that device's /connect page. With an empty address, it must show a toast instead.
 */
package com.velvirel.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.webkit.WebView;

import app.statechanger.main.R;
import app.statechanger.main.Strings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebsiteActivityTest {

    private WebsiteActivity open(String address) {
        // The address is static, so it must be set before the activity is built, and it stays set
        // for any later test.
        ApiClient.serverAddress = address;
        WebsiteActivity activity = Robolectric.buildActivity(WebsiteActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheDevicePage() throws Exception {
        // try-with-resources stops the server even when an assertion fails.
        try (DeviceServer device = new DeviceServer()) {
            WebsiteActivity activity = open(device.address());
            assertEquals(activity.getString(Strings.websiteTitle), activity.getSupportActionBar().getTitle().toString());
            assertEquals(device.address(), activity.getSupportActionBar().getSubtitle().toString());
            WebView page = activity.findViewById(R.id.web_view);
            assertEquals("http://" + device.address() + "/connect", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void emptyAddressToastsDeviceNotFound() {
        open("");
        // The empty address ends the message, which leaves the trailing space.
        assertEquals("Device Not Found at IP ", ShadowToast.getTextOfLatestToast());
    }
}

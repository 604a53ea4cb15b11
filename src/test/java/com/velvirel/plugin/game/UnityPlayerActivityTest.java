/*
 * Checks how UnityPlayerActivity wires itself to UnityPlayer. The player view fills the content,
 * lifecycle and configuration callbacks reach it, and key events are injected into it. Back quits
 * the player and kills the process. A broadcast carrying a protocol string becomes a SetProtocol
 * message to AppProtocol. UnityPlayer keeps sent messages in a static list, cleared in setUp,
 * while each player instance records its call names and injected events in order, which the
 * assertions compare.
 */
package com.velvirel.plugin.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        // The message list is static and outlives each activity; without clearing it, an earlier
        // test's broadcasts would be counted here.
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    private void broadcastProtocol(String protocol) {
        // setPackage restricts delivery to this app. Idling the looper delivers the broadcast
        // before the caller asserts.
        activity.sendBroadcast(new Intent("service_to_activity_action")
                .setPackage(activity.getPackageName())
                .putExtra("service_to_activity_key", protocol));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsThePlayerAndForwardsResumeAndPause() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Exactly one child shows that the player is the whole content, with no extra layout
        // wrapped around it.
        assertEquals(1, content.getChildCount());
        assertSame(activity.unityPlayer, content.getChildAt(0));
        assertSame(activity, UnityPlayer.currentActivity);

        controller.pause();
        // setup() already resumed the activity, so resume comes before pause in the call list.
        assertEquals(Arrays.asList("resume", "pause"), activity.unityPlayer.calls);
    }

    @Test
    public void aRotationGoesToTheSamePlayer() {
        UnityPlayer player = activity.unityPlayer;
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller keeps the same activity instance, so the activity handles the rotation
        // itself and the existing player gets configurationChanged rather than a new player being
        // built.
        controller.configurationChange(turned);
        assertSame(activity, controller.get());
        assertEquals(Arrays.asList("resume", "configurationChanged"), player.calls);
    }

    @Test
    public void broadcastSetsTheProtocolInUnity() {
        broadcastProtocol("p1");
        assertEquals(1, UnityPlayer.messages.size());
        // The array holds the target object, the method and the argument, in that order.
        assertArrayEquals(new String[] {"AppProtocol", "SetProtocol", "p1"}, UnityPlayer.messages.get(0));
    }

    @Test
    public void otherKeysGoToThePlayerWithoutQuitting() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        // Both halves of an ordinary key are injected into the player unchanged and in order;
        // neither one quits or kills the process.
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(down, up), activity.unityPlayer.injectedEvents);
        assertFalse(activity.unityPlayer.calls.contains("quit"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backQuitsThePlayerAndClosesTheApp() {
        // The down event alone, once the looper runs, finishes the activity and kills the process.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void beforeApi33OnlyThisAppsBroadcastsReachUnity() throws Exception {
        // SDK_INT is forced to 32 and a new activity is built so receiver registration takes the
        // pre-33 path. The first activity is destroyed first so its receiver cannot deliver as
        // well.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // This broadcast comes from another package's context with no package set. Only the later
        // p3 may reach Unity, so the count stays at one.
        activity.createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent("service_to_activity_action").putExtra("service_to_activity_key", "x"));
        broadcastProtocol("p3");
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals("p3", UnityPlayer.messages.get(0)[2]);
    }

    @Test
    public void multipleGoesToThePlayerAlone() {
        // An ACTION_MULTIPLE event with repeat count 3 is injected once as the same object; it is
        // not expanded into separate events and does not quit.
        KeyEvent multiple = new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3);
        activity.dispatchKeyEvent(multiple);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(multiple), activity.unityPlayer.injectedEvents);
        assertFalse(activity.unityPlayer.calls.contains("quit"));
    }

    @Test
    public void destroyUnregistersTheReceiverAndDestroysThePlayer() {
        // After destroy the player has been told to destroy, and a later broadcast leaves the
        // message list empty, so the receiver is gone.
        controller.pause().stop().destroy();
        assertTrue(activity.unityPlayer.calls.contains("destroy"));
        broadcastProtocol("p2");
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}

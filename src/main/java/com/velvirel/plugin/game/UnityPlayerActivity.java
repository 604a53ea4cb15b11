package com.velvirel.plugin.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts a UnityPlayer as the whole content view and forwards lifecycle, input, focus and memory
 * callbacks to it. Broadcasts from the app are passed on to the Unity object "AppProtocol".
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    private static final String TAG = UnityPlayerActivity.class.getSimpleName();
    protected UnityPlayer unityPlayer;

    private ServiceToActivity serviceToActivity;

    private void quitUnityPlayer() {
        unityPlayer.quit();
    }

    private void closeApp() {
        Log.d(TAG, "Close app from Android");
        unityPlayer.quit();
        UnityPlayer.currentActivity.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Action 2 is KeyEvent.ACTION_MULTIPLE, which goes only to the player and skips normal
        // dispatch.
        if (event.getAction() == 2) return this.unityPlayer.injectEvent(event);
        // Key code 4 is KEYCODE_BACK; other keys are left to normal dispatch.
        if (event.getKeyCode() == 4 && (event.getAction() == 0 || event.getAction() == 1)) {
            UnityPlayer.currentActivity.runOnUiThread(() -> quitUnityPlayer());
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Subclasses can rewrite the "unity" extra here. The result is written back to the intent
     * before the UnityPlayer is constructed.
     */
    protected String updateUnityCommandLineArguments(String str) {
        return str;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.unityPlayer.configurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
        requestWindowFeature(1);
        super.onCreate(bundle);

        // This is null when the launching intent has no "unity" extra, and the default hook passes
        // null through unchanged.
        String stringExtra = getIntent().getStringExtra("unity");

        String updateUnityCommandLineArguments = updateUnityCommandLineArguments(stringExtra);
        getIntent().putExtra("unity", updateUnityCommandLineArguments);

        UnityPlayer unityPlayer = new UnityPlayer(this, this);
        this.unityPlayer = unityPlayer;
        setContentView(unityPlayer);
        this.unityPlayer.requestFocus();

        serviceToActivity = new ServiceToActivity();
        IntentFilter intentFilter = new IntentFilter("service_to_activity_action");
        // On TIRAMISU and later, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from
        // inside this app; before it, the signature permission from the manifest does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(serviceToActivity, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(serviceToActivity, intentFilter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the player is destroyed, so no broadcast reaches
        // UnitySendMessage after the player is gone.
        unregisterReceiver(serviceToActivity);
        this.unityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return this.unityPlayer.injectEvent(motionEvent);
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK. closeApp is posted to run later, and the event is still
        // passed to the player.
        if (i == 4) UnityPlayer.currentActivity.runOnUiThread(() -> closeApp());
        return this.unityPlayer.injectEvent(keyEvent);
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        return this.unityPlayer.injectEvent(keyEvent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.unityPlayer.lowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent makes later getIntent() calls return this one rather than the one
        // the activity was launched with.
        setIntent(intent);
        this.unityPlayer.newIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.unityPlayer.resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.unityPlayer.injectEvent(motionEvent);
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks2
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
        // Level 15 is TRIM_MEMORY_RUNNING_CRITICAL; the player is told only at that level.
        if (i == 15) {
            this.unityPlayer.lowMemory();
        }
    }

    @Override // com.unity3d.player.IUnityPlayerLifecycleEvents
    public void onUnityPlayerQuitted() {
        // When the player quits, the whole process ends, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override // com.unity3d.player.IUnityPlayerLifecycleEvents
    public void onUnityPlayerUnloaded() {
        // Unloading keeps the activity alive and only sends its task to the back.
        moveTaskToBack(true);
    }

    @Override // android.app.Activity, android.view.Window.Callback
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        this.unityPlayer.windowFocusChanged(z);
    }

    public static class ServiceToActivity extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Senders must attach extras. Without them the bundle is null and getString throws.
            Bundle bundle = intent.getExtras();
            String message = bundle.getString("service_to_activity_key");

            Log.d(TAG, "UnitySendMessage " + message);
            UnityPlayer.UnitySendMessage("AppProtocol", "SetProtocol", message);
        }
    }
}

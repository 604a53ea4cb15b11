/*
 * Runs a Unity player as the whole content view of an Android activity and passes lifecycle
 * callbacks, configuration changes, memory signals, window focus, and key, touch and motion events
 * to it. onCreate builds the player, and every forwarding method then uses it. A broadcast
 * receiver is registered in onCreate and unregistered in onDestroy. It turns each
 * "service_to_activity_action" broadcast into a SetProtocol call on the AppProtocol object in
 * Unity. When the player reports that it quit, the process is killed; when it reports an unload,
 * the task moves to the background.
 */
package com.velvirel.plugin.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    private static final String TAG = UnityPlayerActivity.class.getSimpleName();
    /**
     * Assigned in onCreate, so none of the forwarding methods may run before it; protected so
     * subclasses can reach the player.
     */
    protected UnityPlayer unityPlayer;

    private ServiceToActivity serviceToActivity;

    private void quitUnityPlayer() {
        unityPlayer.quit();
    }

    /**
     * Finishes the activity held in UnityPlayer.currentActivity rather than calling finish on this
     * instance directly.
     */
    private void closeApp() {
        Log.d(TAG, "Close app from Android");
        unityPlayer.quit();
        UnityPlayer.currentActivity.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE goes only to the player and skips normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) return this.unityPlayer.injectEvent(event);
        // Back also quits the player; every key then goes through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
            UnityPlayer.currentActivity.runOnUiThread(() -> quitUnityPlayer());
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * onCreate calls this before constructing the player, so a subclass can rewrite the "unity"
     * command-line string that the player then reads from the intent.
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
        // The feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        // The "unity" extra is null when the launching intent has none, and the default hook passes
        // null through unchanged.
        getIntent().putExtra("unity", updateUnityCommandLineArguments(getIntent().getStringExtra("unity")));

        // This activity is both the player's context and its lifecycle listener, which is how
        // onUnityPlayerQuitted and onUnityPlayerUnloaded get called back here.
        this.unityPlayer = new UnityPlayer(this, this);
        setContentView(this.unityPlayer);
        // Focus on the player view lets key events reach it.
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
        // Undoes the registration made in onCreate; the player is destroyed before
        // super.onDestroy.
        unregisterReceiver(serviceToActivity);
        this.unityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return this.unityPlayer.injectEvent(motionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // On back, closeApp is posted to run later, and the event is still passed to the player.
        if (keyCode == KeyEvent.KEYCODE_BACK) UnityPlayer.currentActivity.runOnUiThread(() -> closeApp());
        return this.unityPlayer.injectEvent(keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return this.unityPlayer.injectEvent(keyEvent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.unityPlayer.lowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls return the newest one, and then
        // the player gets it as well.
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

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The player is told only at this level.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            this.unityPlayer.lowMemory();
        }
    }

    @Override
    public void onUnityPlayerQuitted() {
        // Ends this app's own process as soon as the player has quit.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // On unload the activity stays alive and only its task goes behind other apps.
        moveTaskToBack(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.unityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Static, so it holds no reference to the activity and reaches Unity only through the static
     * UnitySendMessage.
     */
    public static class ServiceToActivity extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Bundle.getString gives null when the key is absent, and that null is passed on to
            // Unity as is.
            String message = bundle.getString("service_to_activity_key");

            Log.d(TAG, "UnitySendMessage " + message);
            // Calls method SetProtocol on the GameObject named AppProtocol, with the message as
            // its single string argument.
            UnityPlayer.UnitySendMessage("AppProtocol", "SetProtocol", message);
        }
    }
}

package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view; the engine is a host program and is not rebuilt
 * here. A plain View that draws nothing: it keeps what it is told (calls, injected events and the
 * messages sent to the engine's objects) so that the forwarding can be seen, and quit tells the
 * lifecycle listener that the player quitted, as the engine does.
 */
public class UnityPlayer extends View {
    public static Activity currentActivity;
    /** Messages sent to the engine, each as {object, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    /** Calls the player got, in order, by member name ("windowFocusChanged" with its value). */
    public final List<String> calls = new ArrayList<>();
    public final List<InputEvent> injectedEvents = new ArrayList<>();
    private final IUnityPlayerLifecycleEvents lifecycleEvents;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String object, String method, String message) {
        messages.add(new String[] {object, method, message});
    }

    public void quit() {
        calls.add("quit");
        lifecycleEvents.onUnityPlayerQuitted();
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void destroy() {
        calls.add("destroy");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void newIntent(Intent intent) {
        calls.add("newIntent");
    }

    public void configurationChanged(Configuration configuration) {
        calls.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        injectedEvents.add(event);
        return true;
    }
}

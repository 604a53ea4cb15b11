/*
 * Connects an Activity to UsbService and turns the service's output into toasts and a queue of
 * serial lines. register() listens for the service's status broadcasts and starts and binds the
 * service. When the binding arrives, the connection callback stores the service and gives it this
 * controller's handler. The handler queues only lines with ten pipe-separated fields and no "nan",
 * and pollMessage drains that queue one line at a time. The expected order is register, then wait
 * until isBound, then start; writeData only schedules a write, and unregister undoes both
 * registrations.
 */
package com.velvirel.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;
import java.util.regex.Pattern;

public class UsbController {


    private static final String TAG = "d";

    private final Activity activity;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; isBound and start
     * test it, and writeString relies on it.
     */
    private UsbService usbService;
    private final UsbMessageHandler handler;

    /**
     * Registers and binds nothing yet. Building the handler uses the calling thread's Looper, so
     * the constructor must run on a thread that has one, normally the UI thread.
     */
    public UsbController(Activity activity)
    {
        Log.d(TAG, "UsbControl");
        handler = new UsbMessageHandler(activity);
        this.activity = activity;
    }

    /**
     * Turns each of the five status actions that register() subscribes to into a short toast; any
     * other action returns without one.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String message;
                // An intent without an action throws NullPointerException here, before the switch
                // is reached.
                Objects.requireNonNull(intent.getAction());
                switch (intent.getAction()) {
                    case "com.felhr.usbservice.USB_PERMISSION_GRANTED":
                        message = "USB Ready!";
                        break;
                    case "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED":
                        message = "USB Permission not granted!";
                        break;
                    case "com.felhr.usbservice.NO_USB":
                        message = "No USB connected!";
                        break;
                    case "com.felhr.usbservice.USB_DISCONNECTED":
                        message = "USB disconnected!";
                        break;
                    case "com.felhr.usbservice.USB_NOT_SUPPORTED":
                        message = "USB device not supported!";
                        break;
                    default:
                        return;
                }
                Toast.makeText(context, message,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only because UsbService returns its LocalBinder to a binder in the
            // same process.
            usbService = ((UsbService.LocalBinder) binder).getService();
            // From here on the service delivers its messages to this controller's queue.
            usbService.setHandler(handler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
        }
    };



    /**
     * Any exception while writing, including the NullPointerException when usbService is still
     * null, is logged and the text is dropped.
     */
    private void writeString(String string) {
        try {
            usbService.writeText(string);
            Log.d(TAG, "Write String" + Arrays.toString(string.getBytes()));
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
    }


    private void bindUsbService(Class<?> service, ServiceConnection serviceConnection) {
        // Starting the service as well as binding it keeps it running after unbindService, until
        // something stops it. A service that is already running is only bound.
        if (!UsbService.running) {
            Intent startService = new Intent(activity, service);
            activity.startService(startService);
        }
        Intent bindingIntent = new Intent(activity, service);
        activity.bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }



    /**
     * Returns the oldest queued line, or "" when the queue is empty. "" never collides with a real
     * line, because every accepted line has ten fields.
     */
    public String pollMessage()
    {
        if(handler.messages.size()>0) {
            return handler.messages.poll();
        }
        return "";
    }



    /**
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * the Activity from being collected.
     */
    private static class UsbMessageHandler extends Handler {

        Queue<String> messages = new LinkedList<>();


        private final WeakReference<Activity> activityRef;


        UsbMessageHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only cases 0 and 3 carry a String in obj; cases 1 and 2 just show a toast, and every
            // other code is ignored.
            switch (msg.what) {
                // data read from the serial port
                case 0:
                case 3:
                    String value = (String) msg.obj;
                    // Pattern.quote is needed because a bare "|" is regex alternation and would
                    // split between every character. "1|2|3|4|5|6|7|8|9|10" gives 10 fields and is
                    // queued. "1|2|3|4|5|6|7|8|9|" gives 9, because split drops trailing empty
                    // strings, so it is rejected.
                    if(value.split(Pattern.quote("|")).length==10 && !value.contains("nan"))
                    {
                        messages.offer(value);
                    }
                    break;
                case 1:
                    Toast.makeText(activityRef.get(), "USB CTS CHANGE",
                            Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(activityRef.get(), "USB DSR CHANGE",
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }

        }
    }

    public void register() {
        Log.d(TAG, "register");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.felhr.usbservice.USB_PERMISSION_GRANTED");
        filter.addAction("com.felhr.usbservice.NO_USB");
        filter.addAction("com.felhr.usbservice.USB_DISCONNECTED");
        filter.addAction("com.felhr.usbservice.USB_NOT_SUPPORTED");
        filter.addAction("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED");
        activity.registerReceiver(usbReceiver, filter);
        // Binding is asynchronous, so isBound is still false when register returns.
        bindUsbService(UsbService.class,serviceConnection);
    }

    /** True once UsbService is bound, which start needs. */
    public boolean isBound() {
        return usbService != null;
    }

    public void start() {
        Log.d(TAG, "start");
        if (usbService != null) { // if UsbService was correctly bound
            // Does nothing until the service is bound.
            usbService.startDeviceSearch();
        }
    }


    public void unregister() {
        Log.d(TAG, "unregister");
        // Both calls throw IllegalArgumentException when nothing is registered or bound, so call
        // this once after register. Unbinding does not trigger onServiceDisconnected, so
        // usbService keeps its last value.
        activity.unregisterReceiver(usbReceiver);
        activity.unbindService(serviceConnection);
    }

    /*
     * Writes data through the serial port after a two second delay
     */
    public void writeData(String data) {

        Log.d(TAG, "writeData " + data);

        // The Handler belongs to the calling thread's Looper, so that thread must have one, and
        // writeString later runs there. Each call schedules its own write, and the writes keep the
        // order of the calls.
        new Handler().postDelayed(() -> writeString(data), 2000);

    }

}

package com.velvirel.library;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import l5.h_2;

/**
 * Finds a USB device, asks the user for permission, opens it on a worker thread and reports each
 * step as a broadcast. Status and received text reach the handler set through setHandler.
 */
public class UsbService extends Service {

    private static final String logTag = UsbService.class.getSimpleName();
    /**
     * Set true in onCreate and false in onDestroy, so it tells whether an instance currently
     * exists.
     */
    public static boolean running = false;

    private final IBinder binder = new LocalBinder();

    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbConnection;
    private l5.g_2 serialPort = null;

    private Handler handler;
    private volatile boolean connected;
    private Context context;

    /**
     * Action of the PendingIntent given to requestPermission. It must be in the receiver's filter
     * or the permission result is never seen.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /*
     * Different notifications emitted by this service
     */
    public static final String ACTION_USB_READY = "com.example.connectivityservices.USB_READY";
    public static final String ACTION_USB_ATTACHED = UsbManager.ACTION_USB_DEVICE_ATTACHED;
    public static final String ACTION_USB_DETACHED = UsbManager.ACTION_USB_DEVICE_DETACHED;
    public static final String ACTION_USB_NOT_SUPPORTED = "com.felhr.usbservice.USB_NOT_SUPPORTED";
    public static final String ACTION_NO_USB = "com.felhr.usbservice.NO_USB";
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED";
    public static final String ACTION_USB_DISCONNECTED = "com.felhr.usbservice.USB_DISCONNECTED";
    public static final String ACTION_CDC_DRIVER_NOT_WORKING = "com.example.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING";
    public static final String ACTION_USB_DEVICE_NOT_WORKING = "com.example.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING";

    /*
     * USB permission, attach and detach events are received here.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_USB_PERMISSION)) {  // USB permission event
                Toast.makeText(getApplicationContext(), "USB Device Permission", Toast.LENGTH_SHORT).show();
                boolean granted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);  // Get USB permission result
                if (granted) { // User accepted our USB connection. Try to open the device as a serial port
                    context.sendBroadcast(new Intent(ACTION_USB_PERMISSION_GRANTED));
                    // usbDevice is the one chosen by the last findSerialPortDevice scan. The
                    // connection must be opened before PortOpener reads both fields.
                    usbConnection = usbManager.openDevice(usbDevice);
                    // The port is opened off the main thread, where this receiver runs.
                    new PortOpener().start();
                }
                else { // User did not accept our USB connection. Broadcast the refusal
                    context.sendBroadcast(new Intent(ACTION_USB_PERMISSION_NOT_GRANTED));
                }
            }
            else if(intent.getAction().equals(ACTION_USB_ATTACHED)) {  // USB device was attached

                Toast.makeText(getApplicationContext(), "USB Device Attached", Toast.LENGTH_SHORT).show();

                // When nothing is connected, the current usbManager is rescanned. Otherwise
                // startDeviceSearch fetches usbManager again first.
                if(!connected) {
                    findSerialPortDevice(); // A USB device has been attached. Try to open it as a Serial port
                }
                else {
                    startDeviceSearch();
                }
            }
            else if(intent.getAction().equals(ACTION_USB_DETACHED)) {  // USB device was detached

                Toast.makeText(getApplicationContext(), "USB Device Detached", Toast.LENGTH_SHORT).show();

                // Broadcast USB_DISCONNECTED
                context.sendBroadcast(new Intent(ACTION_USB_DISCONNECTED));
                // connected is only set by PortOpener after the port opened, so an unopened port
                // is never touched here.
                if(connected && serialPort != null){
                    serialPort.m(); // Close the serial port
                }
                // Cleared even when no port was open, so the next attach starts a fresh search.
                connected = false;
            }

        }
    };

    private final h_2.g_2 errorListener = new h_2.g_2() {};

    private final h_2.b_2 ctsListener = new h_2.b_2()
    {
        /*
         *  USB status callback, reported to the handler as message 1
         */
        @Override
        public void a(boolean value)
        {
            // Callbacks that arrive before setHandler is called are dropped.
            if (handler != null){
                handler.obtainMessage(1).sendToTarget();
            }
        }
    };

    private final h_2.c_2 dsrListener = new h_2.c_2()
    {
        /*
         *  USB status callback, reported to the handler as message 2
         */
        @Override
        public void a(boolean value)
        {
            if (handler != null){
                handler.obtainMessage(2).sendToTarget();
            }
        }
    };

    /*
     * onCreate will be executed when service is started. It configures an IntentFilter to listen for
     * incoming Intents (USB ATTACHED, USB DETACHED...).
     */
    @Override
    public void onCreate() {
        // The receiver and PortOpener send their broadcasts through this context.
        this.context = this;
        this.connected = false;
        UsbService.running = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_DETACHED);
        filter.addAction(ACTION_USB_ATTACHED);
        // Permission, attach and detach events are only seen after this registration.
        registerReceiver(usbReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UsbService.running = false;
        unregisterReceiver(usbReceiver);
        // As on detach: the port is closed, and connected going false ends the reader.
        if (connected && serialPort != null) {
            serialPort.m();
        }
        connected = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    class LocalBinder extends Binder {
        UsbService getService() {
            return UsbService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the service is not recreated until it is started again.
        return Service.START_NOT_STICKY;
    }

    // Handler that receives the serial data and status messages
    public void setHandler(Handler mHandler) {
        this.handler = mHandler;
    }

    /**
     * usbManager is only fetched here. Until then findSerialPortDevice just logs, so no search can
     * succeed before this call.
     */
    public void startDeviceSearch() {
        usbManager = (UsbManager) getSystemService(USB_SERVICE);
        findSerialPortDevice();
    }

    /*
     * Writes a line of text through the serial port
     */
    public void writeText(String text) {
        if(serialPort != null) {
            // Each call sends one line: a newline is appended and the text is encoded as UTF-8.
            // Example: "ab" becomes the 3 bytes 0x61 0x62 0x0A.
            text = text + "\n";
            byte[] buffer = text.getBytes(StandardCharsets.UTF_8);
            serialPort.p(buffer,1000);
        }
    }

    // Reads the serial port while it is connected and forwards the text to the handler as message 3
    private class SerialReader extends Thread {
        @Override public void run() {
            while(connected) {
                // A new 512-byte buffer each pass. Only the first numBytesRead bytes are copied
                // out, so each message holds exactly what one read returned.
                byte[] buffer = new byte[512];
                int numBytesRead;
                if(serialPort != null) {
                    numBytesRead = serialPort.o(buffer,1000);
                    if (numBytesRead > 0){
                        byte[] dataReceived = new byte[numBytesRead];
                        System.arraycopy(buffer, 0, dataReceived, 0, numBytesRead);

                        String data;
                        // Decoded with the platform default charset.
                        data = new String(dataReceived);
                        // The handler must be set before data arrives. Text is posted only while
                        // the handler's looper thread is alive.
                        if(handler.getLooper().getThread().isAlive()&& data.length()>0)
                            handler.obtainMessage(3,data).sendToTarget();
                    }
                }
            }
        }

    }

    private void findSerialPortDevice() {
        // Requests permission for the first connected usb device that is not excluded by its ids

        Log.d(logTag,"findSerialPortDevice");
        if(usbManager!=null){
            HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
            if(!usbDevices.isEmpty()) {
                // Stays true while every device seen so far was excluded. It ends true only when
                // none qualified, which sends ACTION_NO_USB below.
                boolean keep = true;
                for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                    // Kept in a field so the permission receiver and PortOpener use the device
                    // chosen here.
                    usbDevice = entry.getValue();
                    int deviceVID = usbDevice.getVendorId();
                    int devicePID = usbDevice.getProductId();

                    Log.d(logTag,"deviceVID "+deviceVID);
                    Log.d(logTag,"devicePID "+devicePID);

                    // The test is an OR. Vendor id 7531 is skipped whatever its product id, and
                    // product ids 1, 2 and 3 are skipped whatever the vendor.
                    if( (deviceVID == 7531 || devicePID == 1 || devicePID == 2 || devicePID == 3)) {
                        // Excluded device, skip it
                        Log.d(logTag,"device is null ");
                        // Cleared so a skipped device is never left as the chosen one when the
                        // loop ends.
                        usbDevice = null;
                        usbConnection = null;
                        keep = true;
                    } else {
                        // Ask for permission to open it as a Serial Port
                        requestUsbPermission();
                        // At most one permission request per scan: the loop stops at the first
                        // eligible device.
                        keep = false;
                    }
                    if (!keep) {
                        break;
                    }
                }
                if (keep) {
                    // There is no usable USB device connected (but usb devices were listed). Send an intent.
                    Intent intent = new Intent(UsbService.ACTION_NO_USB);
                    sendBroadcast(intent);
                }
            } else {
                // There is no USB devices connected. Send an intent
                Intent intent = new Intent(UsbService.ACTION_NO_USB);
                sendBroadcast(intent);
            }
        } else {
            Log.d(logTag,"usbManager is null");
        }
    }

    private void requestUsbPermission() {
        // The user's answer comes back to usbReceiver as an ACTION_USB_PERMISSION broadcast.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        usbManager.requestPermission(usbDevice, mPermissionIntent);
    }

    private class PortOpener extends Thread {

        @Override
        public void run() {
            // A null result is reported as ACTION_USB_NOT_SUPPORTED.
            serialPort = l5.g_2.c(usbDevice, usbConnection);
            Intent intent;


            if (serialPort != null) {
                if (serialPort.n()) { // Everything went as expected. Send an intent
                    // Set before the settings and listeners are applied, so a detach during setup
                    // already sees the port as connected.
                    connected = true;
                    serialPort.g(115200);
                    serialPort.h(8);
                    serialPort.k(1);
                    serialPort.j(0);
                    serialPort.i(0);
                    serialPort.f(errorListener);
                    serialPort.b(ctsListener);
                    serialPort.a(dsrListener);

                    // The reader starts only after all listeners are attached.
                    SerialReader serialReader = new SerialReader();
                    serialReader.start();

                    intent = new Intent(ACTION_USB_READY);
                } else {
                    // Serial port could not be opened. Send an Intent
                    if (serialPort instanceof l5.a_2) {
                        // An open failure is told apart by the port's class: l5.a_2 gives
                        // ACTION_CDC_DRIVER_NOT_WORKING, anything else
                        // ACTION_USB_DEVICE_NOT_WORKING.
                        intent = new Intent(ACTION_CDC_DRIVER_NOT_WORKING);
                    } else {
                        intent = new Intent(ACTION_USB_DEVICE_NOT_WORKING);
                    }
                }
            } else {
                // No driver for given device
                intent = new Intent(ACTION_USB_NOT_SUPPORTED);
            }
            // Exactly one outcome broadcast is sent per open attempt.
            context.sendBroadcast(intent);
        }
    }
}

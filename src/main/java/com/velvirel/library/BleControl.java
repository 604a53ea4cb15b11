/*
 * Runs a Bluetooth LE UART link to a bonded device whose name starts with "State Changer". Call
 * registerUartReceiver first: it subscribes to the UART service's broadcasts and binds
 * UartService, and serviceConnection stores the service that connect and the write path need.
 * connect checks that Bluetooth is on and a bonded device exists, then asks the service to
 * connect. The receiver tracks link events, sends "t" one second after GATT connects, and joins
 * incoming chunks into records. Callers drain those records one at a time with nextReceivedLine,
 * and disconnect tears down the receiver, binding and service.
 */
package com.velvirel.library;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;

public class BleControl {

    public static final String logTag = "a";
    private final Activity activity;
    private UartService uartService = null;
    private BluetoothDevice connectedDevice = null;
    /**
     * Despite its name, this FIFO holds complete incoming records, not outgoing commands; connect
     * clears it.
     */
    private final Queue<String> pendingCommands = new LinkedList<>();
    private boolean connected = false;
    /**
     * Filled by findBondedDevice and read by connect.
     */
    private String deviceAddress = "";

    public BleControl(Activity activity){
        Log.d(logTag,"BleControl");
        this.activity = activity;
    }

    /**
     * The array's first element is changed in place to end in a newline. With writeDelayed("t\n"),
     * the bytes sent are "t\n\n". A write failure is only logged, including when the service is
     * not bound.
     */
    private void sendLine(String[] commands){
        try{
            commands[0] = commands[0] + "\n";
            byte[] value = commands[0].getBytes(StandardCharsets.UTF_8);
            try {
                uartService.write(value);
            } catch (Exception e){
                Log.e(logTag,e.getMessage());
            }

        } catch (Exception e){
            Log.e(logTag,e.getMessage());
        }
    }

    private void bindUartService(ServiceConnection serviceConnection){
        // BIND SERVICE
        Intent bindIntent = new Intent(activity, UartService.class);
        activity.bindService(bindIntent, serviceConnection,  Context.BIND_AUTO_CREATE);
    }

    /**
     * receiveBuffer survives between broadcasts, because one record arrives as several data
     * broadcasts.
     */
    private final BroadcastReceiver uartReceiver = new BroadcastReceiver() {
        private String receiveBuffer = "";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.velvirel.statechangerplugin.nrfUART.ACTION_GATT_CONNECTED")) {
                Log.e(logTag,"ACTION_GATT_CONNECTED");
                Toast.makeText(context, "Bluetooth Connected!", Toast.LENGTH_LONG).show();
                connected = true;
                // The one-second delay runs through writeDelayed, so the write happens after this
                // broadcast returns.
                writeDelayed("t\n");
            }
            if (action.equals("com.velvirel.statechangerplugin.nrfUART.ACTION_GATT_DISCONNECTED")) {
                Log.e(logTag,"ACTION_GATT_DISCONNECTED");
                Toast.makeText(context, "Bluetooth Disconnected!", Toast.LENGTH_LONG).show();
                try {
                    // This is wrapped in a try because uartService is null if the binding was
                    // already lost.
                    uartService.close();
                } catch (Exception e) {
                    Log.e(logTag,e.getMessage());
                }
                connected = false;
            }
            //DISCOVERED
            if (action.equals("com.velvirel.statechangerplugin.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.e(logTag,"ACTION_GATT_SERVICES_DISCOVERED");
                try {
                    uartService.enableNotifications();
                } catch (Exception e) {
                    Log.e(logTag,e.getMessage());
                }
                connected = true;
            }
            if (action.equals("com.velvirel.statechangerplugin.nrfUART.ACTION_DATA_AVAILABLE")) {
                connected = true;
                byte[] txValue = intent.getByteArrayExtra("com.velvirel.statechangerplugin.nrfUART.EXTRA_DATA");
                // Each data broadcast is one chunk; a chunk that is exactly "|" ends the record.
                String message = new String(txValue, StandardCharsets.UTF_8);
                // "|" ends a record; a complete record has 10 fields
                if(message.equals("|")){
                    // Example: chunks "1" through "10" build "1|2|…|10|". The trailing "|" is cut,
                    // the split yields 10 parts, and "1|2|…|10" is queued. A record with 9 parts,
                    // or any record containing "nan", is dropped. An empty buffer skips the check
                    // entirely.
                    if(receiveBuffer.length() > 1){
                        receiveBuffer = receiveBuffer.substring(0,receiveBuffer.length()-1) ;
                        String[] parts = receiveBuffer.split(Pattern.quote("|"));
                        if(parts.length == 10 && !receiveBuffer.contains("nan")){
                            pendingCommands.offer(receiveBuffer);
                            Log.d(logTag,receiveBuffer);
                        }
                    }
                    // The buffer is reset after every terminator, whether the record was kept or
                    // not.
                    receiveBuffer = "";
                } else{
                    // Each chunk gets a "|" suffix, so chunk boundaries become field separators.
                    receiveBuffer += message +"|";
                }
            }
            if (action.equals("com.velvirel.statechangerplugin.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")){
                Log.e(logTag,"DEVICE_DOES_NOT_SUPPORT_UART");
                connected = false;
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected( ComponentName className,  IBinder rawBinder) {
            // After this point isBound turns true, so connect can be used once this asynchronous
            // callback has run.
            uartService = ((UartService.LocalBinder) rawBinder).getService();
            uartService.initialize();
            Log.d(logTag, "Bluetooth service onServiceConnected!");
        }

        @Override
        public void onServiceDisconnected( ComponentName classname) {
            Log.d(logTag, "Bluetooth service onServiceDisconnected!");
            uartService = null;
        }
    };

    /**
     * This has a side effect: when Bluetooth is off, it launches the system enable prompt (request
     * code 2) and reports false.
     */
    public boolean isBluetoothEnabled() {
        if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
            return true;
        } else {
            requestEnableBluetooth();
            return false;
        }
    }

    /**
     * The first bonded device whose name starts with "State Changer" wins, in the set's iteration
     * order. If none matches, Bluetooth settings open (request code 1) so the user can pair, and
     * false is returned.
     */
    public boolean findBondedDevice() {
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

        for(BluetoothDevice device : pairedDevices) {
            Log.e(logTag," devicesNames[i]: "  +device.getName()+"  devicesAddress[i] "+device.getAddress());

            if(device.getName() != null && device.getName().startsWith("State Changer")){
                deviceAddress = device.getAddress();
                return true;
            }
        }
        openBluetoothSettings();
        return false;
    }

    /** True once the UART service is bound, which connect needs. */
    public boolean isBound() {
        return uartService != null;
    }

    /**
     * Returns "" rather than null when nothing is queued, so callers can poll repeatedly.
     */
    public String nextReceivedLine(){
        if(pendingCommands.size() > 0){
            return pendingCommands.poll();
        }
        return "";
    }

    public void registerUartReceiver(){
        //START SERVICE and BIND
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvirel.statechangerplugin.nrfUART.ACTION_GATT_CONNECTED");
        filter.addAction("com.velvirel.statechangerplugin.nrfUART.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.velvirel.statechangerplugin.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.velvirel.statechangerplugin.nrfUART.ACTION_DATA_AVAILABLE");
        filter.addAction("com.velvirel.statechangerplugin.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        activity.registerReceiver(uartReceiver, filter);
        // Binding is asynchronous; uartService stays null until onServiceConnected runs.
        bindUartService(serviceConnection);
    }
    
    public void requestEnableBluetooth() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableIntent, 2);
    }

    public void openBluetoothSettings(){
        Intent enableIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        activity.startActivityForResult(enableIntent, 1);
    }

    /**
     * True means a connection was requested, not established; ACTION_GATT_CONNECTED later reports
     * success. The || short-circuits, so the bonded-device search runs only when Bluetooth is
     * enabled. This needs isBound to be true.
     */
    public boolean connect(){
        Log.d(logTag,"start");
        pendingCommands.clear();
        if(!isBluetoothEnabled()
                || !findBondedDevice()) return false;
        connectedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
        uartService.connect(connectedDevice.getAddress());
        Toast.makeText(activity, "CONNECTING TO "+connectedDevice.getName(), Toast.LENGTH_LONG).show();
        Log.d(logTag,"CONNECTING TO "+connectedDevice.getName());
        return true;
    }

    /**
     * Unlike connect, this skips the enabled and bonded checks and keeps queued records.
     */
    public void connectToAddress(String address){
        connectedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        uartService.connect(connectedDevice.getAddress());
        Toast.makeText(activity, "CONNECTING TO DEVICE "+connectedDevice.getName(), Toast.LENGTH_LONG).show();
    }

    public void disconnect() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the failure is only
            // logged so teardown continues.
            activity.unregisterReceiver(uartReceiver);
        }
        catch (Exception e) {
            Log.e(logTag,e.getMessage());
        }
        activity.unbindService(serviceConnection);
        uartService.stopSelf();
        uartService = null;
    }

    /**
     * new Handler() uses the calling thread's Looper, so call this from a thread that has one,
     * such as the main thread. The one-element array matches sendLine's parameter.
     */
    public void writeDelayed(String command){
        Log.d(logTag,"writeData "+command);
        final String[] toSend = {command};
        new Handler().postDelayed(() -> sendLine(toSend), 1000);
    }
}

/*
 * Bound service that holds at most one GATT connection. A client binds, gets the instance through
 * LocalBinder, calls initialize to fetch the Bluetooth adapter, then calls connect with a device
 * address. The GATT callback broadcasts the connection, starts service discovery and reports
 * whether the UART service is present. After discovery, enableNotifications makes TX values arrive
 * as ACTION_DATA_AVAILABLE broadcasts with the bytes in EXTRA_DATA, and write sends bytes to RX.
 * close releases the connection and also runs on destroy.
 */
package com.velvirel.library;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * BLE UART (Nordic UART service) over GATT: RX is written, TX notifies. Each step is broadcast
 * under the nrfUART actions that BleControl listens for.
 */
public class UartService extends Service {

    private static final String logTag = UartService.class.getSimpleName();
    private static final String PREFIX = "com.velvirel.statechangerplugin.nrfUART.";
    public static final String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = PREFIX + "ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = PREFIX + "ACTION_DATA_AVAILABLE";
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = PREFIX + "DEVICE_DOES_NOT_SUPPORT_UART";
    /**
     * Key of the byte array carried by ACTION_DATA_AVAILABLE broadcasts.
     */
    public static final String EXTRA_DATA = PREFIX + "EXTRA_DATA";

    public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The descriptor on TX whose write asks the device to send notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null before connect and after close; the methods that use it reach it only after a null
     * check, directly or through characteristic.
     */
    private BluetoothGatt bluetoothGatt;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED);
                // Discovery starts right after connecting; the UART characteristics can be found
                // only once onServicesDiscovered has run.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Other states, such as connecting or disconnecting, broadcast nothing.
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is reported the same way as a device lacking the UART service.
            boolean uart = status == BluetoothGatt.GATT_SUCCESS && gatt.getService(UART_SERVICE_UUID) != null;
            broadcast(uart ? ACTION_GATT_SERVICES_DISCOVERED : DEVICE_DOES_NOT_SUPPORT_UART);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                // Only TX changes are forwarded; notifications of any other characteristic are
                // dropped.
                sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, characteristic.getValue()));
            }
        }
    };

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    private void broadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // A missing manager is treated like a missing adapter, so initialize returns false for
        // both.
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        return bluetoothAdapter != null;
    }

    public boolean connect(String address) {
        // connect fails until initialize has succeeded.
        if (bluetoothAdapter == null || address == null) {
            Log.w(logTag, "not initialized or no address");
            return false;
        }
        // Any earlier connection is closed first, so at most one GATT is held.
        close();
        // autoConnect false makes a direct connection attempt. The outcome arrives later through
        // gattCallback, and a non-null result only means the attempt began.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return bluetoothGatt != null;
    }

    /** The UART characteristic uuid, or null: when connected, a device without it is reported. */
    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        if (bluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = bluetoothGatt.getService(UART_SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(uuid);
        // A missing service or characteristic broadcasts DEVICE_DOES_NOT_SUPPORT_UART; with no
        // GATT at all, nothing is broadcast.
        if (characteristic == null) {
            broadcast(DEVICE_DOES_NOT_SUPPORT_UART);
        }
        return characteristic;
    }

    public void enableNotifications() {
        BluetoothGattCharacteristic tx = characteristic(TX_CHAR_UUID);
        BluetoothGattDescriptor descriptor = tx == null ? null : tx.getDescriptor(CCCD);
        if (descriptor == null) {
            return;
        }
        // Both steps are needed: the local flag routes notifications to onCharacteristicChanged,
        // and the descriptor write asks the device to send them.
        bluetoothGatt.setCharacteristicNotification(tx, true);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    public boolean write(byte[] value) {
        BluetoothGattCharacteristic rx = characteristic(RX_CHAR_UUID);
        if (rx == null) {
            return false;
        }
        rx.setValue(value);
        // Returns whether the write was started; its completion is not awaited here.
        return bluetoothGatt.writeCharacteristic(rx);
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Cleared so that a second close, such as onDestroy after an explicit close, does
            // nothing.
            bluetoothGatt = null;
        }
    }
}

/*
 * Tests BleControl against Robolectric's Bluetooth shadows. setUp makes a real UartService
 * reachable through bindService, pairs a sensor and registers BleControl's receiver. The static
 * helpers are public so that other tests can reuse the same setup. A test connects and has the
 * sensor answer the GATT connection with a chosen set of services. It then feeds TX notifications
 * straight into the GATT callback, one field at a time, and reads the joined records back through
 * nextReceivedLine.
 */
package com.velvirel.library;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class BleControlTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private Activity activity;
    /**
     * The controller is kept so the test can destroy the service and see the GATT close.
     */
    private ServiceController<UartService> service;
    private BluetoothDevice sensor;
    private BleControl ble;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = bindUartService(activity.getApplication());
        sensor = pairSensor();
        ble = new BleControl(activity);
        ble.registerUartReceiver();
        // This runs what the binding and the receiver registration queued on the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** Lets bindService reach a UartService, as the system would. */
    public static ServiceController<UartService> bindUartService(Application app) {
        // create runs onCreate, and the binder from onBind is what the shadow application hands
        // back to any bindService call for this intent.
        ServiceController<UartService> service = Robolectric.buildService(UartService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UartService.class),
                new ComponentName(app, UartService.class), service.get().onBind(null));
        return service;
    }

    /** With Bluetooth on, a bonded sensor named as BleControl looks for. */
    public static BluetoothDevice pairSensor() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // connect needs both an enabled adapter and a bonded device with this name, and the last
        // test removes each in turn.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice sensor = adapter.getRemoteDevice(ADDRESS);
        shadowOf(sensor).setName("State Changer 1");
        shadowOf(adapter).setBondedDevices(Set.of(sensor));
        return sensor;
    }

    /** The sensor answers the GATT connection that was opened to it, offering these services. */
    public static ShadowBluetoothGatt answer(BluetoothDevice sensor, BluetoothGattService... services) {
        // This takes the first GATT, so it expects BleControl to have opened exactly one
        // connection to the sensor.
        BluetoothGatt gatt = shadowOf(sensor).getBluetoothGatts().get(0);
        for (BluetoothGattService s : services) {
            shadowOf(gatt).addDiscoverableService(s);
        }
        // This reports the connection as made, and idling then runs whatever the callbacks queued
        // on the main looper.
        shadowOf(gatt).notifyConnection(ADDRESS);
        shadowOf(getMainLooper()).idle();
        return shadowOf(gatt);
    }

    private ShadowBluetoothGatt connect(BluetoothGattService... services) {
        // connect returns true only when it found the bonded sensor and began connecting.
        assertTrue(ble.connect());
        return answer(sensor, services);
    }

    /** The Nordic UART service, with RX and TX and TX's notification descriptor. */
    public static BluetoothGattService uart() {
        BluetoothGattService uart = new BluetoothGattService(UartService.UART_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The descriptor must be writable, because enabling notifications writes
        // ENABLE_NOTIFICATION_VALUE to it.
        tx.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        uart.addCharacteristic(tx);
        return uart;
    }

    /** The sensor sends a record as it does: one field a TX notification, then "|". */
    public static void send(ShadowBluetoothGatt gatt, BluetoothGattService uart, String record) {
        BluetoothGattCharacteristic tx = uart.getCharacteristic(UartService.TX_CHAR_UUID);
        // split takes a regex, so the pipe is escaped; for 1|2|3 this sends 1, then 2, then 3, and
        // then a lone pipe.
        for (String field : record.split("\\|")) {
            notify(gatt, tx, field);
        }
        notify(gatt, tx, "|");
    }

    private static void notify(ShadowBluetoothGatt gatt, BluetoothGattCharacteristic tx, String text) {
        tx.setValue(text.getBytes(StandardCharsets.UTF_8));
        // This calls the callback directly, as the Bluetooth stack would on a notification.
        gatt.getGattCallback().onCharacteristicChanged(null, tx);
    }

    @Test
    public void connectsToTheSensorAndReadsRecordsUntilDisconnected() {
        BluetoothGattService uart = uart();
        ShadowBluetoothGatt gatt = connect(uart);
        // The first write after the connection is the value that enables notifications on TX.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, gatt.getLatestWrittenBytes());
        // After one second of looper time, t followed by two newlines is written to the sensor.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("t\n\n", new String(gatt.getLatestWrittenBytes(), StandardCharsets.UTF_8));

        send(gatt, uart, "1|2|3|4|5|6|7|8|9|10");
        shadowOf(getMainLooper()).idle();
        // The ten fields come back as one line with their pipes restored, and then the empty
        // string shows that nothing more is queued.
        assertEquals("1|2|3|4|5|6|7|8|9|10", ble.nextReceivedLine());
        assertEquals("", ble.nextReceivedLine());

        // Disconnecting only stops the service, and the GATT stays open until the service is
        // destroyed.
        ble.disconnect();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(gatt.isClosed());
        service.destroy();
        assertTrue(gatt.isClosed());
    }

    @Test
    public void aDeviceWithoutTheUartServiceIsReported() {
        // This service has no UART UUID, so after discovery BleControl must broadcast
        // DEVICE_DOES_NOT_SUPPORT_UART.
        connect(new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> UartService.DEVICE_DOES_NOT_SUPPORT_UART.equals(i.getAction())));
    }

    @Test
    public void withoutBluetoothOrAPairedSensorTheUserIsAsked() {
        // Bluetooth is on but nothing is bonded, so connect opens the Bluetooth settings with
        // request code 1.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        assertFalse(ble.connect());
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.intent.getAction());
        assertEquals(1, settings.requestCode);

        // With Bluetooth off, connect asks for it to be enabled, with request code 2.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(ble.connect());
        IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(2, enable.requestCode);
        // Neither failed attempt opened a GATT connection.
        assertTrue(shadowOf(sensor).getBluetoothGatts().isEmpty());
    }
}

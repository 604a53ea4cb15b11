package l5;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the USB serial library's serial device (a driver for USB hardware that no registry
 * serves). The port is a pair of in-memory pipes: what the app writes with p() is taken by the
 * other end (a test) with takeWritten(), and what the other end feeds with feed() comes back
 * through o(). The line settings and callbacks are kept; nothing here changes the CTS or DSR line.
 */
public abstract class g_2 {

    private static final Map<String, g_2> ports = new HashMap<>();

    private final UsbDeviceConnection connection;
    private final ByteArrayOutputStream toDevice = new ByteArrayOutputStream();
    private final ByteArrayOutputStream fromDevice = new ByteArrayOutputStream();
    private boolean open = false;
    // Baud rate, data bits, stop bits, parity, flow control.
    private final int[] lineSettings = new int[5];
    private h_2.g_2 errorCallback;
    private h_2.b_2 ctsCallback;
    private h_2.c_2 dsrCallback;

    g_2(UsbDeviceConnection connection) {
        this.connection = connection;
    }

    /** A port on device through connection, or null when there is no device. */
    public static g_2 c(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null) {
            return null;
        }
        // Every non-null device gets the CDC kind, whatever its vendor and product; the library
        // picks a driver by those IDs and gives null for one it does not support.
        g_2 port = new a_2(connection);
        synchronized (ports) {
            ports.put(device.getDeviceName(), port);
        }
        return port;
    }

    /** The other end: the port last made on device, or null. */
    public static g_2 portOf(UsbDevice device) {
        synchronized (ports) {
            return ports.get(device.getDeviceName());
        }
    }

    /** Opens the port, which needs a device connection. */
    public synchronized boolean n() {
        // Opening only checks for a connection; unlike the library, it claims no USB interface and
        // sends no control request.
        open = connection != null;
        return open;
    }

    public synchronized void m() {
        open = false;
        notifyAll();
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void g(int baudRate) {
        lineSettings[0] = baudRate;
    }

    public synchronized void h(int dataBits) {
        lineSettings[1] = dataBits;
    }

    public synchronized void k(int stopBits) {
        lineSettings[2] = stopBits;
    }

    public synchronized void j(int parity) {
        lineSettings[3] = parity;
    }

    public synchronized void i(int flowControl) {
        lineSettings[4] = flowControl;
    }

    /** Baud rate, data bits, stop bits, parity, flow control, as last set. */
    public synchronized int[] lineSettings() {
        return lineSettings.clone();
    }

    public synchronized void f(h_2.g_2 callback) {
        errorCallback = callback;
    }

    public synchronized void b(h_2.b_2 callback) {
        ctsCallback = callback;
    }

    public synchronized void a(h_2.c_2 callback) {
        dsrCallback = callback;
    }

    /** Sends data to the device: the count written, or -1 when the port is closed. */
    public synchronized int p(byte[] data, int timeout) {
        if (!open) {
            return -1;
        }
        // The timeout is ignored and all bytes are taken at once, so a write never times out or
        // comes back short.
        toDevice.write(data, 0, data.length);
        return data.length;
    }

    /**
     * Reads what the device sent into buffer, waiting up to timeout milliseconds for it: the count
     * read, 0 when nothing came, -1 when the port is closed (after the wait, so a reading loop
     * does not spin).
     */
    public synchronized int o(byte[] buffer, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            for (long left = timeout; (!open || fromDevice.size() == 0) && left > 0;
                    left = end - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!open) {
            return -1;
        }
        byte[] pending = fromDevice.toByteArray();
        int count = Math.min(pending.length, buffer.length);
        System.arraycopy(pending, 0, buffer, 0, count);
        fromDevice.reset();
        fromDevice.write(pending, count, pending.length - count);
        return count;
    }

    /** The other end: bytes the device sends to the app. */
    public synchronized void feed(byte[] data) {
        fromDevice.write(data, 0, data.length);
        notifyAll();
    }

    /** The other end: the bytes the app wrote since the last call. */
    public synchronized byte[] takeWritten() {
        byte[] written = toDevice.toByteArray();
        toDevice.reset();
        return written;
    }
}

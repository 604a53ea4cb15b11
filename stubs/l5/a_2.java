package l5;

import android.hardware.usb.UsbDeviceConnection;

/**
 * Stand-in for the USB serial library's CDC serial device, the kind that g_2.c makes for every
 * device here.
 */
public class a_2 extends g_2 {

    a_2(UsbDeviceConnection connection) {
        super(connection);
    }
}

/*
 * Tests UsbController together with a real UsbService on Robolectric's USB shadows. setUp makes
 * the service reachable through bindService and registers the controller. The helpers attach
 * devices with permission already granted and find the permission request that the controller
 * made. A test starts the controller, answers that request and waits for the port to open. It then
 * checks reading, delayed writing and shutdown on detach or on service destroy. Opening and
 * reading happen off the test thread, so checks poll with await while idling the main looper.
 */
package com.velvirel.library;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import l5.g_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UsbControllerTest {

    private Activity activity;
    private UsbManager usbManager;
    private UsbController usb;
    /**
     * The service is kept so one test can call onDestroy on it directly.
     */
    private UsbService service;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = bindUsbService(activity.getApplication());
        usbManager = activity.getSystemService(UsbManager.class);
        usb = new UsbController(activity);
        usb.register();
        shadowOf(getMainLooper()).idle();
    }

    /** Lets bindService reach a UsbService, as the system would. */
    public static UsbService bindUsbService(Application app) {
        // create runs onCreate, and bindService for this intent then gets the binder from onBind.
        UsbService service = Robolectric.buildService(UsbService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UsbService.class),
                new ComponentName(app, UsbService.class), service.onBind(null));
        return service;
    }

    /** Attaches a device whose permission is granted. */
    public static UsbDevice attach(String name, int vendorId, int productId) {
        // UsbDevice.Builder cannot be called directly, so it is built through reflection with the
        // given name and ids and fixed values for the other fields.
        Object builder = ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(UsbControllerTest.class.getClassLoader(), "android.hardware.usb.UsbDevice$Builder"),
                from(String.class, name), from(int.class, vendorId), from(int.class, productId),
                from(int.class, 2), from(int.class, 0), from(int.class, 0), from(String.class, null),
                from(String.class, null), from(String.class, "1.0"),
                from(UsbConfiguration[].class, new UsbConfiguration[0]), from(String.class, null),
                from(boolean.class, false), from(boolean.class, false), from(boolean.class, false),
                from(boolean.class, false), from(boolean.class, false));
        // build needs a serial reader, and a proxy whose methods do nothing serves here.
        UsbDevice device = ReflectionHelpers.callInstanceMethod(builder, "build",
                from(IUsbSerialReader.class, ReflectionHelpers.createNullProxy(IUsbSerialReader.class)));
        // true grants permission for the device.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** The request that the system answers, or null when none was made. */
    public static PendingIntent permissionRequest() {
        // FLAG_NO_CREATE returns an existing PendingIntent for this action without making a new
        // one, so null means the controller never asked for permission.
        return PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, new Intent("com.android.example.USB_PERMISSION"),
                PendingIntent.FLAG_NO_CREATE);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // This polls up to 500 times, 10 ms apart, for about five seconds in all, and fails the
        // test once that limit is passed.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 500);
            Thread.sleep(10);
            // Idling on each pass runs the work that background threads posted to the main looper.
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void opensTheGrantedDeviceReadsAndWritesLinesUntilDetached() throws Exception {
        UsbDevice device = attach("/dev/bus/usb/001/002", 0x2341, 0x0043);
        usb.start();
        // This answers the permission request the way the system would, with the grant extra set.
        permissionRequest().send(activity, 0, new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The port opens asynchronously after the grant, so the test waits for it.
        await(() -> g_2.portOf(device) != null && g_2.portOf(device).isOpen());
        g_2 port = g_2.portOf(device);

        port.feed("1|2|3|4|5|6|7|8|9|10\n".getBytes(StandardCharsets.UTF_8));
        String[] line = {""};
        // pollMessage gives an empty string until a line is available, and the assignment keeps
        // the last result for the check below.
        await(() -> !(line[0] = usb.pollMessage()).isEmpty());
        // The line comes back whole, with its newline kept.
        assertEquals("1|2|3|4|5|6|7|8|9|10\n", line[0]);
        assertArrayEquals(new int[] {115200, 8, 1, 0, 0}, port.lineSettings());

        // The write is delayed: after 1999 ms of looper time nothing has been sent, and at 2000 ms
        // the text goes out with a newline.
        usb.writeData("s");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(0, port.takeWritten().length);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("s\n", new String(port.takeWritten(), StandardCharsets.UTF_8));

        // The device is removed before the broadcast so that the controller no longer sees it.
        shadowOf(usbManager).removeUsbDevice(device);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(getMainLooper()).idle();
        assertFalse(port.isOpen());
        // Detaching closes the port and shows a toast.
        assertEquals("USB disconnected!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyingTheServiceClosesThePortAndEndsItsReader() throws Exception {
        // This snapshot lets the loop below check only threads that this test started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        UsbDevice device = attach("/dev/bus/usb/001/005", 0x2341, 0x0043);
        usb.start();
        permissionRequest().send(activity, 0, new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        await(() -> g_2.portOf(device) != null && g_2.portOf(device).isOpen());

        // onDestroy alone must close the port, with no detach.
        service.onDestroy();
        assertFalse(g_2.portOf(device).isOpen());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Reader threads are recognized by a class name ending in $SerialReader, and each must
            // end within three seconds.
            if (!before.contains(thread) && thread.getClass().getName().endsWith("$SerialReader")) {
                thread.join(3000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void withNoUsableDeviceNoUsbIsBroadcastAndShown() {
        // Nothing is attached yet, so start finds no device.
        usb.start();
        shadowOf(getMainLooper()).idle();
        assertEquals("No USB connected!", ShadowToast.getTextOfLatestToast());

        // One device has a different vendor id and the other a different product id, and neither
        // may be used.
        attach("/dev/bus/usb/001/003", 7531, 0x0043);
        attach("/dev/bus/usb/001/004", 0x2341, 2);
        ShadowToast.reset();
        usb.start();
        shadowOf(getMainLooper()).idle();
        assertEquals("No USB connected!", ShadowToast.getTextOfLatestToast());
        // No permission is asked for a device the controller rejects.
        assertNull(permissionRequest());
        // Each of the two starts broadcasts ACTION_NO_USB once.
        assertEquals(2, shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> UsbService.ACTION_NO_USB.equals(i.getAction())).count());
    }
}

package l5;

/**
 * Stand-in for the USB serial library's serial port interface (a driver for USB hardware that no
 * registry serves). Only its callbacks are used: g_2 (an error callback with no member that is
 * called), b_2 (the CTS line changed) and c_2 (the DSR line changed).
 */
public interface h_2 {

    interface g_2 {
    }

    interface b_2 {
        void a(boolean state);
    }

    interface c_2 {
        void a(boolean state);
    }
}

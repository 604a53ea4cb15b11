package y1;

/**
 * Stand-in for the chart library's y axis: keeps its settings, draws nothing.
 */
public class i_2 extends y1.a_2 {
    /** Which side the axis is on. */
    public enum a_2 {
        /**
         * Only LEFT here; the library also has RIGHT.
         */
        LEFT
    }
}

package y1;

/**
 * Stand-in for the chart library's x axis: keeps its settings and label position, draws nothing.
 */
public class h_2 extends y1.a_2 {
    /** Where the labels go. */
    public enum a_2 {
        /**
         * Only this one position here; the library also has others, such as TOP and BOTTOM.
         */
        BOTTOM_INSIDE
    }

    public void N(float value) {
        settings.put("N", value);
    }

    public void O(a_2 position) {
        settings.put("O", position);
    }
}

package y1;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chart library's component base (the description, the legend and the axes): it
 * keeps the settings it is given, under the member that set them, and draws nothing.
 */
public class b_2 {
    public final Map<String, Object> settings = new HashMap<>();

    public void g(boolean enabled) {
        settings.put("g", enabled);
    }

    public void h(int textColor) {
        settings.put("h", textColor);
    }
}

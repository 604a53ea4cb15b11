package z1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chart library's line data set: a label, its entries and the styling it is given
 * (under the member that set it); draws nothing.
 */
public class k_2 {
    public final Map<String, Object> settings = new HashMap<>();
    private final List<i_2> entries;
    private final String label;

    public k_2(List<i_2> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    public List<i_2> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void r0(int color) {
        settings.put("r0", color);
    }

    public void s0(boolean value) {
        settings.put("s0", value);
    }

    public void t0(int color) {
        settings.put("t0", color);
    }

    public void u0(float value) {
        settings.put("u0", value);
    }

    public void C0(int color) {
        settings.put("C0", color);
    }

    public void D0(float value) {
        settings.put("D0", value);
    }

    public void F0(int color) {
        settings.put("F0", color);
    }

    public void H0(float value) {
        settings.put("H0", value);
    }

    public void J0(boolean value) {
        settings.put("J0", value);
    }
}

package y1;

import a2.d_2;

/**
 * Stand-in for the chart library's axis base: keeps its settings and value formatter, draws nothing.
 */
public class a_2 extends b_2 {
    public void C(boolean value) {
        settings.put("C", value);
    }

    public void D(boolean value) {
        settings.put("D", value);
    }

    public void E(boolean value) {
        settings.put("E", value);
    }

    public void F(boolean value) {
        settings.put("F", value);
    }

    public void G(float value) {
        settings.put("G", value);
    }

    public void J(d_2 formatter) {
        settings.put("J", formatter);
    }
}

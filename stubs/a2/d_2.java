package a2;

/**
 * Stand-in for the chart library's axis value formatter: the text of an axis value.
 */
public interface d_2 {
    String a(float value, y1.a_2 axis);
}

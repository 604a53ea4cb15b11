package z1;

/**
 * Stand-in for the chart library's entry: an x and y value with attached data.
 */
public class i_2 {
    private final float x;
    private final float y;
    private final Object data;

    public i_2(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}

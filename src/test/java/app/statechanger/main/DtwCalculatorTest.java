/*
 * Checks that DtwCalculator.computeAlignment gives the sum of squared differences along the
 * warping path divided by the path's length. Equal sequences must cost zero.
 */
package app.statechanger.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DtwCalculatorTest {

    @Test
    public void costIsTheWarpedDistanceOverThePathLength() {
        // Path (0,0) (1,1) (2,1): squared distances 0 + 1 + 0 over three points.
        DtwCalculator.DtwResult result = new DtwCalculator().computeAlignment(new float[] {1, 2, 3}, new float[] {1, 3});
        assertEquals(1.0 / 3.0, result.getCost(), 1e-9);
        // Equal sequences match along the diagonal at no cost.
        assertEquals(0.0, new DtwCalculator().computeAlignment(new float[] {4, 5}, new float[] {4, 5}).getCost(), 0);
    }

    @Test
    public void emptySequenceGivesNaN() {
        // An empty input must give a NaN cost rather than throw.
        assertTrue(Double.isNaN(new DtwCalculator().computeAlignment(new float[0], new float[] {1}).getCost()));
    }
}

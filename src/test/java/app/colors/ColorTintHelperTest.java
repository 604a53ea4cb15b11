/*
 * Checks ColorTintHelper against the colorSurface of two Material themes. Under the dark base
 * theme the helper is enabled and tints only the surface colour, more as the input grows. Under
 * the light theme it returns colours unchanged.
 */
package app.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorTintHelperTest {

    /**
     * Wraps the application in the given theme so colour attributes resolve against it.
     */
    private static Context themed(int theme) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    }

    @Test
    public void surfaceColourIsTintedMoreAsTheInputGrows() {
        Context context = themed(R.style.Theme_MaterialComponents);
        ColorTintHelper helper = new ColorTintHelper(context);
        // 0 is the fallback if the theme has no colorSurface.
        int surface = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        assertTrue(helper.isEnabled());
        int low = helper.applyTint(surface, 1f);
        int high = helper.applyTint(surface, 1000f);
        assertNotEquals(surface, low);
        assertNotEquals(low, high);
        // An input of 0 gives the surface colour back exactly.
        assertEquals(surface, helper.applyTint(surface, 0f));
        // Another colour does not match the surface and comes back unchanged.
        assertEquals(Color.RED, helper.applyTint(Color.RED, 1000f));
    }

    @Test
    public void disabledTintReturnsTheColourUnchanged() {
        Context context = themed(R.style.Theme_MaterialComponents_Light);
        int surface = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // Even an input of 1000 leaves the light surface as it was.
        assertEquals(surface, new ColorTintHelper(context).applyTint(surface, 1000f));
    }
}

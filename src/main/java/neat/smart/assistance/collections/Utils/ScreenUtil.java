/*
 * Screen queries read from a Context's resources: orientation, density-based dp conversion and
 * width in pixels.
 */
package neat.smart.assistance.collections.Utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {

    public static int orientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isLandscape(Context context) {
        return orientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before the cast so the result rounds to nearest. For example, 10 dp at density
        // 1.5 gives 15, and 3 dp gives 4.5 + 0.5, cast to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

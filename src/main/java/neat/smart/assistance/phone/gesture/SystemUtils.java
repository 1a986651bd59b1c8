/*
 * Reads the screen's width and height in pixels from the context's display metrics.
 */
package neat.smart.assistance.phone.gesture;

import android.content.Context;
import android.util.DisplayMetrics;

public class SystemUtils {

	/** 屏幕尺寸 {宽, 高} (px) */
	public static int[] getScreenDispaly(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}

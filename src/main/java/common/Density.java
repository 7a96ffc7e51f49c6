/*
 * A single stateless helper that sizes views in whole pixels.
 */
package common;

import android.content.Context;

public class Density {

	/**
	 * Converts dp to pixels for the display's density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5, so 5.
		return (int) (dp * density + 0.5f);
	}
}

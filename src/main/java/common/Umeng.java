/*
 * Reads the "forceGP" online config param, treating a missing or empty value as "on", so only
 * another value turns forcing off.
 */
package common;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

public class Umeng {
	
	public static final String VAL_ON = "on";
	public static final String VAL_OFF = "off";

	public static final String KEY_FORCE_GP = "forceGP";
	
	public static boolean forceGP(Context context) {
		String val = MobclickAgent.getConfigParams(context, KEY_FORCE_GP);
		if (TextUtils.isEmpty(val)) {
			val = VAL_ON;
		}
		return VAL_ON.equals(val);
	}

}

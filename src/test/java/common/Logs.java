/*
 * Searches Robolectric's captured log under one tag for a message containing the text anywhere.
 */
package common;

import org.robolectric.shadows.ShadowLog;

/** What the app and the stand-ins wrote to the log during a test. */
public class Logs {
	public static boolean contain(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}

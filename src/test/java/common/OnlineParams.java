/*
 * Tests call serve before parameters are fetched and clear after the test; each serve writes a new
 * temporary file and repoints the property that updateOnlineConfig reads.
 */
package common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Puts a parameter table where the Umeng stand-in reads it, as the real service would serve it. */
public class OnlineParams {
	public static final String PROPERTY = "umeng.online.config";

	public static void serve(String json) throws IOException {
		File file = File.createTempFile("online", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		System.setProperty(PROPERTY, file.getPath());
	}

	public static void clear() {
		System.clearProperty(PROPERTY);
	}
}

/*
 * Loads one asset file as a UTF-8 string. The try-with-resources closes the asset stream, and a
 * missing or unreadable file gives an empty string instead of an exception.
 */
package privacy;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the privacy policy and user agreement texts shipped in assets.
 */
public class PrivacyCenter {
	Context context;

	public PrivacyCenter(Context context) {
		this.context = context;
	}

	public String initAssets(String fileName) {
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}

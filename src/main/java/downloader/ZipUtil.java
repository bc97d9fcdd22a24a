/*
 * Extracts every entry of a zip archive into a folder and keeps the entries' relative paths.
 * Directory entries become folders, and file entries are copied in 8 KB chunks once their parent
 * folders exist. The archive is closed in the finally block even when an entry fails. Any
 * ZipException or IOException goes to the caller.
 */
package downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * 把 zipFile 的全部条目解压到 folderPath 目录下。
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File folder = new File(folderPath);
		// mkdirs returns quietly when the folder already exists, so a repeated extraction
		// truncates and rewrites the existing files.
		folder.mkdirs();
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Needed because an archive may list a file before its folder entry, or without
				// any folder entry at all.
				out.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				os.close();
				in.close();
			}
		} finally {
			zf.close();
		}
	}
}

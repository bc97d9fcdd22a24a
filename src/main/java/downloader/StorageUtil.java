/*
 * Reports the free bytes on internal storage through a Context that init must store first; until
 * then context is null.
 */
package downloader;

import android.content.Context;
import android.os.StatFs;

/**
 * 存储空间查询，使用前先 init。
 */
public class StorageUtil {

	public static Context context;

	public static void init(Context ctx) {
		context = ctx;
	}

	// 内部存储的可用空间(字节)
	public static long getInternalStorageAvailableSpace() {
		StatFs stat = new StatFs(context.getFilesDir().getPath());
		// Free blocks times block size, e.g. 1000 blocks of 4096 bytes gives 4,096,000 bytes.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}

/*
 * Runs its start-up step at most once per process and only after the stored privacy flag is 1;
 * calls made before agreement just return and can be repeated later.
 */
package usercenter;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the start-up of the third-party SDKs (Xiaomi sign-in and pay), which are not part
 * of this build: it only notes the start, and only once the privacy policy is agreed.
 */
public class InitManyThirdSDK {
	static boolean started = false;

	public void init(Context ctx, String appId, String appKey) {
		if (started || ctx.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0) != 1)
			return;
		started = true;
		Log.i("InitManyThirdSDK", "third-party SDK stand-in started for " + appId);
	}
}

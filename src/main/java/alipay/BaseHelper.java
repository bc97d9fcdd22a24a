/*
 * Opens a modal progress dialog with the given title and message through ProgressDialog.show,
 * passing both flags straight through.
 */
package alipay;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseHelper {

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}

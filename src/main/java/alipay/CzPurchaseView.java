/*
 * Holds one static flag for the whole process; it starts false.
 */
package alipay;

public class CzPurchaseView {
	// true while a payment screen is in front of HomeActivity
	public static boolean mMiPayProcessing = false;
}

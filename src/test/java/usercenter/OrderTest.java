/*
 * Tests buying the full course from the user center. It covers the price dialog, Alipay answering
 * unpaid or paid, the server keeping each account's purchase, a mi_userid account being refused,
 * and the xtc channel paying through a scanned code. PayTask.testPayer sets what the payment step
 * returns, and payLastOrder marks the order paid on the server. The center controller is kept in a
 * field so that logIn can pause and resume that same center.
 */
package usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.GlobalData;
import com.Platconst;
import com.alipay.sdk.app.PayTask;

import alipay.PayTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.lanbedor.xskjmi.R;

public class OrderTest extends UserCenterBase {

    /**
     * Set by orderByAlipay; logIn pauses and resumes it to redraw the center.
     */
    ActivityController<UserAppCenterC> center;

    /** Opens the price dialog from purchase.ini and orders by Alipay. */
    UserAppCenterC orderByAlipay() throws Exception {
        center = Robolectric.buildActivity(UserAppCenterC.class).setup();
        UserAppCenterC uc = center.get();
        click(uc, R.id.btn_dg);
        // The dialog appears only once the price is loaded, so the test waits for it.
        waitFor(() -> topDialog(uc) != null, 20000);
        assertEquals("心算口诀天天练 全部课程\n订购价：30.00 元", msg(topDialog(uc)));
        topDialog(uc).findViewById(R.id.btn_1).performClick();
        return uc;
    }

    @Test
    public void alipayAnsweringUnpaidTellsTheUserAndLeavesItUnbought() throws Exception {
        loggedIn(newName());
        UserAppCenterC uc = orderByAlipay();
        // With no payer answering 9000, the app shows the cancelled toast and leaves everything
        // unbought: gBought 0, the logged-in label and the order button still shown.
        waitFor(() -> "用户中途取消支付操作。".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(0, GlobalData.gBought);
        assertEquals("登录中", text(uc, R.id.user_state));
        assertTrue(shown(uc, R.id.btn_dg));
    }

    /** Orders by Alipay and pays, as the buyer does; returns once the server stored the purchase. */
    UserAppCenterC paidOrder() throws Exception {
        // The payer marks the order paid on the server before returning status 9000, so the app's
        // check that follows finds it paid.
        PayTask.testPayer = order -> {
            try {
                payLastOrder();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return "resultStatus={9000};memo={};result={}";
        };
        UserAppCenterC uc = orderByAlipay();
        waitFor(() -> "已订购".equals(text(uc, R.id.user_state)), 20000);
        // shown once the server has answered the stored value (func=6)
        waitFor(() -> "处理完毕".equals(ShadowToast.getTextOfLatestToast()), 20000);
        return uc;
    }

    @Test
    public void aPaidAlipayOrderIsRecordedOnTheServerAndInTheApp() throws Exception {
        loggedIn(newName());
        UserAppCenterC uc = paidOrder();
        assertEquals(1, GlobalData.gBought);
        assertFalse(shown(uc, R.id.btn_dg));
        String se = UserCenterTool.getStringValueByKey(app(), "uc_se");
        // Reads the xskjmibuy value back with func 5 under the session: the server holds 1.
        assertEquals("1", UserCenterNet.answer(get(UserCenterNet.valueUrl("5", se, "xskjmibuy")), "vv"));

        // a later visit to the center, left with back, does not start Home again
        UserAppCenterC later = Robolectric.setupActivity(UserAppCenterC.class);
        later.onBackPressed();
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void loggingInAgainRestoresTheAccountsPurchaseAndOnlyItsOwn() throws Exception {
        // Two accounts are registered; the second stays logged in and buys.
        String unbought = loggedIn(newName());
        String buyer = loggedIn(newName());
        UserAppCenterC uc = paidOrder();

        click(uc, R.id.btn_logout);
        logIn(uc, buyer);
        assertEquals("已订购", text(uc, R.id.user_state));
        // After logging in again, the bought state comes from the server; the unbought account
        // gets 0 right after, so nothing is carried over from the last session.
        assertEquals(1, PayTools.getIntValueByKey(uc, "boughtstate", 0));

        click(uc, R.id.btn_logout);
        logIn(uc, unbought);
        assertEquals("登录中", text(uc, R.id.user_state));
        assertEquals(0, PayTools.getIntValueByKey(uc, "boughtstate", 0));
    }

    /** Logs in from the center's button, as the user does, and returns to the center. */
    void logIn(UserAppCenterC uc, String name) throws Exception {
        click(uc, R.id.btn_login);
        LoginActivity login = LoginTest.submit(shadowOf(uc).getNextStartedActivity(), name, "pw");
        waitFor(login::isFinishing, 20000);
        center.pause().resume();
    }

    @Test
    public void aXiaomiAccountCannotOrderAndMayLogOut() throws Exception {
        // A stored mi_userid makes the center show that account.
        UserCenterTool.setStringValueByKey(app(), "mi_userid", "m42");
        UserAppCenterC uc = Robolectric.setupActivity(UserAppCenterC.class);
        assertEquals("小米用户：m42", text(uc, R.id.user_id));
        click(uc, R.id.btn_dg);
        assertTrue(msg(topDialog(uc)).startsWith("小米支付系统现已不支持支付功能"));
        // Confirming the notice closes the dialog and logs the account out, which brings back the
        // login button.
        topDialog(uc).findViewById(R.id.btn_1).performClick();
        idle();
        assertNull(topDialog(uc));
        assertTrue(shown(uc, R.id.btn_login));
    }

    @Test
    public void theXtcChannelPaysByAScannedCode() throws Exception {
        // AppTest sets platform back to "pub" after the test.
        Platconst.platform = "xtc";
        loggedIn(newName());
        UserAppCenterC uc = orderByAlipay();
        // In this channel the dialog shows the code, and its button reads as paid once the code is
        // loaded.
        waitFor(() -> "已完成支付".equals(((TextView) topDialog(uc).findViewById(R.id.btn_1)).getText().toString()), 20000);
        View qr = topDialog(uc);
        ImageView code = qr.findViewById(R.id.dialog_img);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertNotNull(code.getDrawable());

        qr.findViewById(R.id.btn_1).performClick();
        // Before payLastOrder the server has no payment, so the confirm is refused and nothing is
        // bought.
        waitFor(() -> "尚未完成支付，请扫码支付后再试".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(0, GlobalData.gBought);

        payLastOrder();
        qr.findViewById(R.id.btn_1).performClick();
        waitFor(() -> "已订购".equals(text(uc, R.id.user_state)), 20000);
        assertEquals(1, GlobalData.gBought);
        assertNull(topDialog(uc)); // closed only once the server stored the value (func=6 rst: 0)
    }

    /**
     * Text of the dialog's message view.
     */
    static String msg(View dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
    }
}

/*
 * Shared setup for the user-center tests. Before each test the app's global data is loaded into
 * the Robolectric application. After each test the static Alipay test payer is cleared, so a test
 * that pays cannot affect the next one. Helpers register accounts and pay orders through plain
 * HTTP GETs to the api.example host, and store the session and user id under uc_se and uc_userid.
 * Other helpers read text and the newest dialog from a running activity.
 */
package usercenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.GlobalData;
import com.alipay.sdk.app.PayTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import cn.lanbedor.xskjmi.R;
import support.AppTest;

/** The user center is opened from Home, which has loaded the app's data. */
abstract class UserCenterBase extends AppTest {
    /**
     * Counter appended to every generated name and never reset between tests, so two names made in
     * the same nanosecond still differ.
     */
    static int names;

    Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void loadAppData() {
        GlobalData.loadData(app());
    }

    @After
    public void resetPayTask() {
        PayTask.testPayer = null;
    }

    static String newName() {
        // For example, two calls give "u" + nanos + "0" and then "u" + nanos' + "1".
        return "u" + System.nanoTime() + (names++);
    }

    /** A 星启 account registered on the server and stored as LoginActivity stores it. */
    String loggedIn(String name) throws Exception {
        // func=1 registers the name with the md5 of "pw", and the answer's se and uid lines are
        // stored as the login would store them. The test server refuses a taken name with "rst:
        // 2", so callers should pass a fresh name from newName().
        String res = get(network.CzAndHttpGet.CzApiURL + "func=1&un=" + name + "&pw=" + network.CzHttpNetworkUtils.md5("pw"));
        UserCenterTool.setStringValueByKey(app(), "uc_se", UserCenterNet.answer(res, "se"));
        UserCenterTool.setStringValueByKey(app(), "uc_userid", UserCenterNet.answer(res, "uid"));
        return name;
    }

    /** What the buyer does in Alipay: pays the server's last order. */
    static void payLastOrder() throws Exception {
        get("http://api.example/_test/pay?od=" + get("http://api.example/_test/last"));
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog added last to the user center (createDialog puts it on top). */
    static View topDialog(Activity a) {
        ViewGroup content = a.findViewById(R.id.contentView);
        // The last child of contentView is the view added most recently. It counts as a dialog
        // only if it holds btn_1, otherwise the method gives null.
        View top = content.getChildAt(content.getChildCount() - 1);
        return top.findViewById(R.id.btn_1) != null ? top : null;
    }
}

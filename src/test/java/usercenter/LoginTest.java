/*
 * Runs registration and login through LoginActivity against the server. A new name is registered,
 * the center shows the id that was stored, and logging out and back in shows the same id. Refusals
 * are also checked: an empty password, a wrong password and a name already taken each give their
 * toast and keep the screen open. The mode extra is 1 for login and 2 for registration.
 */
package usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.lanbedor.xskjmi.R;

public class LoginTest extends UserCenterBase {

    @Test
    public void registerThenLogInAndTheUserCenterShowsTheId() throws Exception {
        ActivityController<UserAppCenterC> center = Robolectric.buildActivity(UserAppCenterC.class).setup();
        UserAppCenterC uc = center.get();
        String name = newName();

        click(uc, R.id.btn_reg);
        LoginActivity reg = submit(shadowOf(uc).getNextStartedActivity(), name, "secret");
        // The screen finishes only after the server accepts, so finishing is the signal to read
        // the stored id.
        waitFor(reg::isFinishing, 20000);
        String uid = UserCenterTool.getStringValueByKey(uc, "uc_userid");
        // Pausing and resuming makes the center redraw from the stored account.
        center.pause().resume();
        assertEquals("星启用户：" + uid, text(uc, R.id.user_id));

        click(uc, R.id.btn_logout);
        click(uc, R.id.btn_login);
        Intent login = shadowOf(uc).getNextStartedActivity();
        // The login button opens the screen in mode 1.
        assertEquals(1, login.getIntExtra("mode", 0));
        LoginActivity in = submit(login, name, "secret");
        waitFor(in::isFinishing, 20000);
        center.pause().resume();
        assertEquals("星启用户：" + uid, text(uc, R.id.user_id));
        assertEquals(uid, UserCenterTool.getStringValueByKey(uc, "uc_userid"));
    }

    @Test
    public void emptyFieldsTakenNameAndWrongPasswordAreRefused() throws Exception {
        String name = loggedIn(newName());
        // uc_se is cleared so the last check can show that none of the refused attempts stored
        // one.
        UserCenterTool.setStringValueByKey(app(), "uc_se", null);

        LoginActivity login = submit(new Intent(app(), LoginActivity.class).putExtra("mode", 1), name, "");
        // The empty-field check needs no server, so the toast is read at once.
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

        login = submit(new Intent(app(), LoginActivity.class).putExtra("mode", 1), name, "wrong");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(login.isFinishing());

        LoginActivity reg = submit(new Intent(app(), LoginActivity.class).putExtra("mode", 2), name, "pw");
        waitFor(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(reg.isFinishing());
        assertNull(UserCenterTool.getStringValueByKey(app(), "uc_se"));
    }

    /**
     * Builds the screen, fills both fields and taps confirm; callers wait for the server's answer
     * themselves.
     */
    static LoginActivity submit(Intent intent, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        click(login, R.id.login_confirm);
        return login;
    }
}

/*
 * Robolectric tests of UserAppCenterC in its two states. Logged out, the center shows login and
 * register, and the page switch moves between the server's app list and the activity image. An app
 * link opens a store that the shadow package manager reports as installed, and agreeing to the
 * privacy panel stores the consent. Logged in from values put in preferences before start, the
 * center shows the user id, closes the delete-info dialog on its first button, and logout clears
 * both stored values.
 */
package usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.lanbedor.xskjmi.R;

public class UserCenterTest extends UserCenterBase {

    @Test
    public void loggedOutCenterShowsLoginPrivacyAndTheServersAppListWithStoreLinks() throws Exception {
        UserAppCenterC uc = Robolectric.setupActivity(UserAppCenterC.class);
        assertTrue(shown(uc, R.id.btn_login) && shown(uc, R.id.btn_reg));
        assertFalse(shown(uc, R.id.btn_logout) || shown(uc, R.id.btn_dg) || shown(uc, R.id.btn_del));
        assertEquals("未登录", text(uc, R.id.user_state));

        // the server's activity for this package (app 2) is the app list; the switch shows the image
        waitFor(() -> shown(uc, R.id.layout_applist), 20000);
        // The button names the page it switches to: "活动" while the list shows, and "应用" while the
        // image shows.
        assertEquals("活动", text(uc, R.id.btn_changepage));
        click(uc, R.id.btn_changepage);
        assertTrue(shown(uc, R.id.img_hd) && !shown(uc, R.id.layout_applist));
        assertEquals("应用", text(uc, R.id.btn_changepage));
        click(uc, R.id.btn_changepage);
        assertTrue(shown(uc, R.id.layout_applist));

        // an app link opens the installed store at the app's page
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.tencent.android.qqdownloader";
        store.activityInfo.name = "com.tencent.android.qqdownloader.Main";
        shadowOf(uc.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(store.activityInfo.packageName), store);
        click(uc, R.id.id_xskj);
        Intent started = shadowOf(uc).getNextStartedActivity();
        // id_xskj links to cn.lanbedor.xskjpub. The intent carries a market details URI and names
        // the registered store's package as its component.
        assertEquals("market://details?id=cn.lanbedor.xskjpub", started.getDataString());
        assertEquals("com.tencent.android.qqdownloader", started.getComponent().getPackageName());

        // privacy panel: agree stores the consent and closes it
        click(uc, R.id.btn_pri);
        assertTrue(shown(uc, R.id.btn_agree));
        click(uc, R.id.btn_agree);
        // Agreeing removes the panel from the views rather than hiding it, so findViewById gives
        // null.
        assertNull(uc.findViewById(R.id.btn_agree));
        assertEquals(1, uc.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0));
    }

    @Test
    public void loggedInCenterShowsTheIdOrderDeleteNoticeAndLogsOut() throws Exception {
        // Stored before setupActivity so the center starts logged in. The id shown comes from
        // uc_userid: "10001" gives "星启用户：10001".
        UserCenterTool.setStringValueByKey(app(), "uc_se", "se1");
        UserCenterTool.setStringValueByKey(app(), "uc_userid", "10001");
        UserAppCenterC uc = Robolectric.setupActivity(UserAppCenterC.class);
        assertEquals("登录中", text(uc, R.id.user_state));
        assertEquals("星启用户：10001", text(uc, R.id.user_id));
        assertTrue(shown(uc, R.id.btn_dg) && shown(uc, R.id.btn_logout) && shown(uc, R.id.btn_del));
        assertFalse(shown(uc, R.id.btn_login) || shown(uc, R.id.btn_reg));

        click(uc, R.id.btn_del);
        assertTrue(((TextView) topDialog(uc).findViewById(R.id.dialog_msg)).getText().toString()
                .startsWith("删除个人信息将彻底清除"));
        // btn_1 closes the dialog. Afterwards the top view no longer holds btn_1, so topDialog
        // gives null.
        topDialog(uc).findViewById(R.id.btn_1).performClick();
        assertNull(topDialog(uc));

        click(uc, R.id.btn_logout);
        assertTrue(shown(uc, R.id.btn_login) && !shown(uc, R.id.btn_logout));
        // Logout removes both keys instead of blanking them, so reads give null.
        assertNull(UserCenterTool.getStringValueByKey(uc, "uc_se"));
        assertNull(UserCenterTool.getStringValueByKey(uc, "uc_userid"));
    }
}

/*
 * Serves both log in and registration on one screen: the mode extra, default 1, picks the title,
 * the button text and which UserCenterNet call submit makes. submit checks for empty fields and a
 * connection, then shows the shared progress dialog. The callback closes the dialog and finishes
 * the screen on state -1, or otherwise shows the returned message. Because the screen only
 * finishes on success, a failed attempt keeps the typed values for another try.
 */
package usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.xskjmi.R;

import network.CzHttpNetworkUtils;

/**
 * Log in (intent extra "mode" 1) or register (mode 2) a 星启 account. Success stores uc_se and
 * uc_userid (UserCenterNet does), a log in restores the purchase stored under "serv_buy_key", and
 * it returns to the user center, which shows them on resume.
 */
public class LoginActivity extends Activity {
    int mode;
    EditText editName;
    EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Any value other than 2 behaves as log in.
        mode = getIntent().getIntExtra("mode", 1);
        editName = findViewById(R.id.login_name);
        editPassword = findViewById(R.id.login_password);
        ((TextView) findViewById(R.id.login_title)).setText(mode == 2 ? "注册星启账号" : "登录星启账号");
        TextView btnConfirm = findViewById(R.id.login_confirm);
        btnConfirm.setText(mode == 2 ? "注 册" : "登 录");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void submit() {
        // The name is trimmed but the password is sent as typed, so spaces in the password count.
        String name = editName.getText().toString().trim();
        String password = editPassword.getText().toString();
        if (name.length() == 0 || password.length() == 0) {
            Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked before the progress dialog opens, so no dialog is left showing without a request
        // behind it.
        if (CzHttpNetworkUtils.checkNetworkInfo(this) == -1) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        UserCenterTool.showCommonProgress(this, null, mode == 2 ? "正在注册" : "正在登录", false, false);
        UserCenterNet.CzNetResultCallback cb = new UserCenterNet.CzNetResultCallback() {
            @Override
            public void callFinish(int state, String msg) {
                // Closed first on every outcome, so the dialog never outlives the request.
                UserCenterTool.closeCommonProgress();
                if (state == -1) {
                    Toast.makeText(LoginActivity.this, mode == 2 ? "注册成功" : "登录成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Only log in passes the launching intent's serv_buy_key extra, which UserCenterNet.login
        // uses to restore a purchase; registration sends no key.
        if (mode == 2)
            UserCenterNet.register(this, name, password, cb);
        else
            UserCenterNet.login(this, name, password, getIntent().getStringExtra("serv_buy_key"), cb);
    }
}

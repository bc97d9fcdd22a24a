/*
 * Runs an account screen where the user logs in or registers, sees login and purchase state,
 * starts a paid order, reads the privacy texts, and can switch to a page of store links for
 * related apps. onCreate derives a purchase key and a channel number from the package name, binds
 * the top buttons through one listener factory, and asks the server which right-hand page to show;
 * onResume then rebuilds the login view from stored keys. An order goes through UserCenterNet: a
 * config read fills an order dialog, and the payment callback marks the order paid, logs out, or
 * closes the dialog. The callbacks share the fields dialogView, rightPageType and
 * restartMainActivity.
 */
package usercenter;

import alipay.PayTools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.xskjmi.R;

import com.Platconst;
import com.Xskj;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import home.HomeActivity;

import network.CzHttpNetworkUtils;

import privacy.PrivacyCenter;

public class UserAppCenterC extends Activity {
    /**
     * Used only as the log tag when the order config arrives.
     */
    String TAG = UserAppCenterC.class.getSimpleName();

    /**
     * Root container from the layout; every dialog and the privacy overlay are added to it and
     * later removed from it.
     */
    ViewGroup contentView;
    Activity context;
    /**
     * Dialog currently shown. Each new dialog overwrites it, and close handlers detach it from its
     * parent and usually set it back to null, so they check for null first.
     */
    View dialogView;

    RelativeLayout topLayout;
    /**
     * Cast to TextView when the pages are toggled, so the layout must give this id a TextView.
     */
    View btnChangePage; // 活动按钮
    View btnClose;//关闭按钮
    View btnLogin; //登录按钮
    View btnRegist; //注册按钮
    View btnLogout; //退出按钮
    View btnPri; //隐私
    View btnDel; //删除
    View btnDg; //订购
    ImageView imgVhd; //活动图标

    /**
     * App tiles, assigned only when showAppList runs. The tile listener compares the clicked view
     * against these fields by identity to pick a package name, so they must be set before any tile
     * click.
     */
    View appSwkd1;
    View appSwkd2;
    View appSwkd3;
    View appSwdbz;
    View appLqs;
    View appXhzjc;
    View appXhztg;
    View appXskj;
    View appSxs;

    /**
     * Set by initBuyPara from the package name; it stays null when no pair matches. Only the log
     * in path passes it on to LoginActivity.
     */
    String serv_buy_key; //服务端key
    /**
     * Channel number chosen by initBuyPara: 1 for a package name containing "pub", 2 for "mi", 3
     * for "xtc". It keeps its default of 1 when none match. It is sent to the server and picks
     * store behaviour and target packages.
     */
    int serv_hd_app = 1;
    /**
     * Right-hand page: 1 means a server image is shown and 5 means the app list is shown. The
     * change-page button switches between 5 and 0.
     */
    int rightPageType = 0;
    /**
     * Set by a paid order, and refreshed from PayTools on every resume (a purchase restored at log
     * in). When it is 1, leaving by back or close starts HomeActivity before finishing.
     */
    int restartMainActivity = 0; //是否重启主界面

    TextView txtState;
    TextView txtUserID;


    /**
     * Sets the layout, binds the views, hides phone info on one platform, then requests the
     * right-hand page. The login state is filled in by onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_userappcenter);
        contentView = findViewById(R.id.contentView);

        // Must run before updateAppHD, because that request sends serv_hd_app to the server.
        initBuyPara();

        // bingButtonClick returns null for an id that is missing from the layout, and
        // updateUserSate calls methods on these fields, so each id here has to exist.
        btnChangePage = bingButtonClick(R.id.btn_changepage);
        btnClose = bingButtonClick(R.id.btn_close);
        btnLogin = bingButtonClick(R.id.btn_login);
        btnRegist = bingButtonClick(R.id.btn_reg);
        btnLogout = bingButtonClick(R.id.btn_logout);
        btnPri = bingButtonClick(R.id.btn_pri);
        btnDel = bingButtonClick(R.id.btn_del);
        btnDg = bingButtonClick(R.id.btn_dg);

        imgVhd = findViewById(R.id.img_hd);
        txtState = findViewById(R.id.user_state);
        txtUserID = findViewById(R.id.user_id);

        // INVISIBLE rather than GONE, so the hidden view keeps its space in the layout.
        if (Platconst.platform.equals("xtc"))
            findViewById(R.id.info_phone).setVisibility(View.INVISIBLE);

        updateAppHD();
    }

    /**
     * Runs again on return from LoginActivity, so the buttons reflect a log in or registration
     * that just happened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The stored restart flag is read before it is cleared, so each flag written elsewhere
        // takes effect once. Reading it also overwrites a value of 1 that a payment set during
        // this visit.
        restartMainActivity = PayTools.getRestartActivity(this);
        updateUserSate();
        PayTools.clearRestartActivity(this);
    }

    /**
     * Does the same as the close button: if a purchase set restartMainActivity, HomeActivity is
     * started while this screen leaves.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (restartMainActivity == 1) {
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Chooses between the logged-out and logged-in button sets from two stored keys. The user
     * counts as logged out only when both uc_se and mi_userid are null. For example, uc_se set and
     * mi_userid null gives the logged-in set with the id taken from uc_userid.
     */
    void updateUserSate() {
        String userSe = UserCenterTool.getStringValueByKey(context, "uc_se");
        String userId = UserCenterTool.getStringValueByKey(context, "mi_userid");

        if (userSe == null && userId == null) {
            btnLogout.setVisibility(View.GONE);
            btnDg.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
            btnRegist.setVisibility(View.VISIBLE);
            txtState.setText("未登录");
            txtUserID.setVisibility(View.GONE);
        } else {
            btnRegist.setVisibility(View.GONE);
            btnLogin.setVisibility(View.GONE);
            txtState.setText("登录中");
            txtUserID.setVisibility(View.VISIBLE);
            // Only uc_se is present here, so the shown id is read from uc_userid under a different
            // label prefix.
            if (userId == null) {
                userId = UserCenterTool.getStringValueByKey(context, "uc_userid");
                txtUserID.setText("星启用户：" + userId);
            } else {
                txtUserID.setText("小米用户：" + userId);
            }
            // Only a result of 1 counts as bought. It hides the order button and replaces the
            // state text; any other value shows the order button.
            if (PayTools.readAllBuyRecord(context) == 1) {
                btnDg.setVisibility(View.GONE);
                txtState.setText("已订购");
            } else {
                btnDg.setVisibility(View.VISIBLE);
            }
            // Delete and logout are shown in every logged-in case, whether or not a purchase
            // exists.
            btnDel.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server for the page type using the channel number. In this callback a state of -1
     * is the case that carries data, and msg has the form type|value. Type 1 loads value as an
     * image file name under a fixed host; type 5 switches to the app list. Any other type or state
     * leaves the layout's default page in place.
     */
    void updateAppHD() {
        UserCenterNet.getAppHDResult(context, serv_hd_app, new UserCenterNet.CzNetResultCallback() {
            @Override
            public void callFinish(int state, String msg) {
                if (state == -1) {
                    String[] tempString = msg.split("\\|");
                    // The first field must be numeric or Integer.valueOf throws. Type 1 also needs
                    // a second field after the bar, or the index into the array throws.
                    rightPageType = Integer.valueOf(tempString[0]);
                    if (rightPageType == 1) {
                        String hdUrl = "http://img.appmaker.example/android/" + tempString[1];
                        // With DiskCacheStrategy.NONE, Glide skips the disk cache, so a changed
                        // image under the same name is fetched fresh on each visit.
                        Glide.with(context).load(hdUrl).diskCacheStrategy(DiskCacheStrategy.NONE).into(imgVhd);
                    } else if (rightPageType == 5) {
                        // Posted to the main looper so that the view changes run on the UI thread,
                        // whatever thread delivers the callback.
                        Looper mainLooper = Looper.getMainLooper();
                        new Handler(mainLooper).post(new Runnable() {
                            @Override
                            public void run() {
                                TextView btnTitle = findViewById(R.id.btn_changepage);
                                if (btnTitle != null)
                                    btnTitle.setText("活动");
                                findViewById(R.id.img_hd).setVisibility(View.GONE);
                                findViewById(R.id.layout_applist).setVisibility(View.VISIBLE);
                                showAppList();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Binds each app tile and stores it in its field. Running this again on each switch to the
     * list reassigns the same views and replaces their listeners, with no other effect.
     */
    void showAppList() {
        appSwkd1 = bingAppButtonClick(R.id.id_swkd1);
        appSwkd2 = bingAppButtonClick(R.id.id_swkd2);
        appSwkd3 = bingAppButtonClick(R.id.id_swkd3);
        appSwdbz = bingAppButtonClick(R.id.id_swdbz);
        appLqs = bingAppButtonClick(R.id.id_lqscq);
        appXhzjc = bingAppButtonClick(R.id.id_xhzjc);
        appXhztg = bingAppButtonClick(R.id.id_xhztg);
        appXskj = bingAppButtonClick(R.id.id_xskj);
        appSxs = bingAppButtonClick(R.id.id_sxszj);
    }

    /**
     * Channels 1 and 2 walk a fixed list of store packages and open the first installed one at the
     * details page for appId, in list order. Channel 3 sends a plain market intent and returns. A
     * short toast shows when no store from the list is installed, or when the channel is none of
     * these and the list stays empty.
     */
    void goAppStore(String appId) {
        boolean hadIntstalled = false;

        String[] tempString = new String[0];
        String[] miMarketPackage = {"com.xiaomi.market"};
        String[] ShiChangPackage = {
                "com.tencent.android.qqdownloader",
                "com.huawei.appmarket",
                "com.baidu.appsearch",
                "com.qihoo.appstore",
                "com.oppo.market",
                "com.bbk.appstore",
                "com.wandoujia.phoenix2",
                "com.yingyonghui.market",
                "com.hiapk.marketpho",
                "com.xiaomi.market"};
        // The list stays empty for any other channel, so the loop below finds nothing and only the
        // toast remains.
        if (serv_hd_app == 1 || serv_hd_app == 2) tempString = ShiChangPackage;

        // Here the system resolves the market URI itself. If no installed app handles it,
        // startActivity throws ActivityNotFoundException.
        if (serv_hd_app == 3) {
            Uri uri = Uri.parse("market://details?id=" + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        for (int tempI = 0; tempI < tempString.length; tempI++) {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launch activity, so a null moves on to the next store.
            Intent marketorsearch = context.getPackageManager().getLaunchIntentForPackage(tempString[tempI]);
            if (marketorsearch != null) {
                hadIntstalled = true;
                // Putting the details URI on the store's own launch intent makes that store open
                // the app page instead of its home screen.
                marketorsearch.setData(Uri.parse("market://details?id=" + appId));
                marketorsearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(marketorsearch);
                break;
            }
        }
        if (!hadIntstalled) {
            Toast.makeText(context, "未安装腾讯应用宝", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null, with no listener, when the id is missing. The listener captures its view and
     * matches it against the tile fields. The channel picks the package variant: for example, the
     * first tile gives the name ending in pub on channels 1 and 2 and the one ending in xtc on
     * channel 3.
     */
    View bingAppButtonClick(int id) {
        View mView = findViewById(id);
        if (mView == null)
            return null;

        mView.setOnClickListener(new View.OnClickListener() {
            final View view = mView;

            @Override
            public void onClick(View v) {
                String appname = null;
                if (view == appSwkd1) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) appname = "cn.lanbedor.swkd1pub";
                    else if (serv_hd_app == 3) appname = "cn.lanbedor.swkd1xtc";
                } else if (view == appSwkd2) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) appname = "cn.lanbedor.swkd2pub";
                    else if (serv_hd_app == 3) appname = "cn.lanbedor.swkd2xtc";
                } else if (view == appSwkd3) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) appname = "cn.lanbedor.swkd3pub";
                    else if (serv_hd_app == 3) appname = "cn.lanbedor.swkd3xtc";
                } else if (view == appLqs) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) appname = "cn.lanbedor.lqspub";
                    else if (serv_hd_app == 3) appname = "cn.lanbedor.lqsxtc";
                } else if (view == appXskj) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) appname = "cn.lanbedor.xskjpub";
                    else if (serv_hd_app == 3) appname = "cn.lanbedor.xskjxtc";
                } else if (view == appSwdbz) {
                    // This tile uses the same package name on all three channels.
                    if (serv_hd_app == 1 || serv_hd_app == 2 || serv_hd_app == 3)
                        appname = "cn.lanbedor.swdbz";
                } else if (view == appSxs) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) appname = "cn.lanbedor.sxspub";
                    else if (serv_hd_app == 3) appname = "cn.lanbedor.sxsxtc";
                } else if (view == appXhzjc) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) appname = "cn.lanbedor.xhzjcpub";
                    else if (serv_hd_app == 3) appname = "cn.lanbedor.xhzjcxtc";
                } else if (view == appXhztg) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) appname = "cn.lanbedor.xhztgpub";
                    else if (serv_hd_app == 3) appname = "cn.lanbedor.xhztgxtc";
                }

                // When nothing matched, such as an unknown channel or a view that is not a tile,
                // appname stays null and the click does nothing.
                if (appname == null)
                    return;
                goAppStore(appname);
            }
        });

        return mView;
    }

    /**
     * Builds one listener for each top button. The listener finds out which button was tapped by
     * comparing its captured view with the button fields, so those fields must be assigned before
     * the first click. Every action except privacy first needs a network connection.
     */
    View bingButtonClick(int id) {
        View mView = findViewById(id);
        if (mView == null)
            return null;

        mView.setOnClickListener(new View.OnClickListener() {
            final View view = mView;

            @Override
            public void onClick(View v) {
                View mView = view;
                // 除隐私按钮外都需要网络
                if (view != btnPri)
                    if (CzHttpNetworkUtils.checkNetworkInfo(context) == -1) {
                        // A checkNetworkInfo result of -1 is taken as no connection; the toast
                        // shows and the action stops.
                        PayTools.showAToast(context, "请连接网络", false);
                        return;
                    }
                if (mView == btnClose) {
                    if (restartMainActivity == 1) {
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else if (mView == btnChangePage) {
                    Looper mainLooper = Looper.getMainLooper();
                    new Handler(mainLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (rightPageType == 5) {
                                rightPageType = 0;
                                ((TextView) btnChangePage).setText("应用");
                                findViewById(R.id.img_hd).setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_applist).setVisibility(View.GONE);
                            } else {
                                rightPageType = 5;
                                ((TextView) btnChangePage).setText("活动");
                                findViewById(R.id.img_hd).setVisibility(View.GONE);
                                findViewById(R.id.layout_applist).setVisibility(View.VISIBLE);
                                showAppList();
                            }
                        }
                    });
                } else if (mView == btnLogout) {
                    loginOut();
                } else if (mView == btnDel) {
                    // The dialog only informs the user. Its single button closes it; nothing is
                    // deleted on this path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogView = UserCenterTool.createDialog(context, contentView,
                                    "提  示", "删除个人信息将彻底清除您在我司与该账号相关的任何账号信息及应用购买记录，一旦删除无法恢复购买记录，请谨慎操作。若您仍想删除可联系我司客服操作。",
                                    "我知道了", null, null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (dialogView != null) {
                                                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                dialogView = null;
                                            }
                                        }
                                    });
                        }
                    });
                } else if (mView == btnLogin) {
                    // Mode 1 is log in and carries the purchase key. Mode 2 below is registration
                    // and passes no key.
                    Intent intent = new Intent(UserAppCenterC.this, LoginActivity.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("serv_buy_key", serv_buy_key);
                    startActivity(intent);
                } else if (mView == btnRegist) {
                    Intent intent = new Intent(UserAppCenterC.this, LoginActivity.class);
                    intent.putExtra("mode", 2);
                    startActivity(intent);
                } else if (mView == btnPri) {
                    addPrivacy(contentView);
                } else if (mView == btnDg) {
                    // An account stored under mi_userid cannot order. Its dialog offers logout on
                    // btn_1 or going back, and both choices remove the dialog.
                    String mi_userid = UserCenterTool.getStringValueByKey(context, "mi_userid");
                    if (mi_userid != null) {
                        dialogView = UserCenterTool.createDialog(context, contentView,
                                "无 法 订 购",
                                "小米支付系统现已不支持支付功能，\n请退出登录后注册星启账号操作。", "退出登录", "返回", null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                        if (v.getId() == R.id.btn_1) {
                                            loginOut();
                                        }
                                    }
                                });
                        return;
                    }
                    //读取订购信息
                    UserCenterTool.showCommonProgress(context, null, "读取订购信息", false, false);
                    UserCenterNet.readConfigIni(context, contentView, "purchase",
                            new UserCenterNet.CzReadConfigCallback() {
                                @Override
                                public void callFinish(int state) {
                                    if (state == -1)
                                        UserCenterTool.closeCommonProgress();
                                }

                                @Override
                                public void readPayConfigFinish(int payid, String pname, String pdesc,
                                                                String pend, String pnow, String newBoughtAppKey, String userIdR) {
                                    Log.d(TAG, pname + ", " + pdesc + ", " + payid);
                                    // payid is shown as the price in whole units. For example,
                                    // payid 30 produces the line 订购价：30.00 元 under the product
                                    // name.
                                    String msg = pname + "\n订购价：" + payid + ".00 元";
                                    dialogView = UserCenterTool.createDialog(context, contentView,
                                            "订 购", msg, "支付宝订购", "返 回", null, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // btn_1 starts payment. On the xtc platform a QR
                                                    // flow receives both uc_userid and uc_se; the other
                                                    // platforms pass only uc_se. The chosen product,
                                                    // price and purchase key go with the request.
                                                    if (v.getId() == R.id.btn_1) {
                                                        String userIdXhhd = UserCenterTool.getStringValueByKey(context, "uc_se");
                                                        if (Platconst.platform.equals("xtc")) {
                                                            String userIdCz = UserCenterTool.getStringValueByKey(context, "uc_userid");
                                                            UserCenterNet.goAlipayQR(context, contentView, userIdCz, userIdXhhd, payid, newBoughtAppKey, pname, pdesc,
                                                                    new UserCenterNet.CzPayUICallback() {
                                                                        @Override
                                                                        public void callFinish(int mode) {
                                                                            // Mode 3 means the order is paid: the restart flag
                                                                            // is set so that leaving opens HomeActivity, and the
                                                                            // buttons are redrawn on the UI thread. Mode 2 logs
                                                                            // out, mode -1 closes the order dialog, and any
                                                                            // other mode does nothing.
                                                                            if (mode == 3) {
                                                                                restartMainActivity = 1;
                                                                                context.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        updateUserSate();
                                                                                    }
                                                                                });
                                                                            } else if (mode == 2)
                                                                                loginOut();
                                                                            else if (mode == -1) {
                                                                                if (dialogView != null) {
                                                                                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                                                    dialogView = null;
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                        } else
                                                            UserCenterNet.goAlipay(context, contentView, userIdXhhd, payid, newBoughtAppKey, pname, pdesc,
                                                                    new UserCenterNet.CzPayUICallback() {
                                                                        @Override
                                                                        public void callFinish(int mode) {
                                                                            // Handles the same modes in the same way as the QR
                                                                            // flow above.
                                                                            if (mode == 3) {
                                                                                restartMainActivity = 1;
                                                                                context.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        updateUserSate();
                                                                                    }
                                                                                });
                                                                            } else if (mode == 2)
                                                                                loginOut();
                                                                            else if (mode == -1) {
                                                                                if (dialogView != null) {
                                                                                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                                                    dialogView = null;
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                    } else if (v.getId() == R.id.btn_2) {
                                                        // btn_2 simply closes the order dialog without
                                                        // paying.
                                                        if (dialogView != null) {
                                                            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                            dialogView = null;
                                                        }
                                                    }
                                                }
                                            });
                                }
                            });
                }
            }
        });

        return mView;
    }

    /**
     * Clears the stored purchase records and all three account keys, so updateUserSate afterwards
     * finds both uc_se and mi_userid null and shows the logged-out set. runOnUiThread runs the
     * refresh at once on the UI thread; from any other thread it posts it there.
     */
    void loginOut() {
        PayTools.clearAllBuyRecord(context);
        UserCenterTool.setStringValueByKey(context, "uc_se", null);
        UserCenterTool.setStringValueByKey(context, "uc_userid", null);
        UserCenterTool.setStringValueByKey(context, "mi_userid", null);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUserSate();
            }
        });
    }

    /**
     * Maps the package name, in its pub and mi forms, to the server purchase key. An unmatched
     * name leaves serv_buy_key null but still gets a channel from the substring tests.
     */
    void initBuyPara() {
        String packageName = getPackageName();

        if (packageName.equals("cn.lanbedor.xskjpub") || packageName.equals("cn.lanbedor.xskjmi")) {
            serv_buy_key = "xskjmibuy";
        } else if (packageName.equals("cn.lanbedor.swkd1pub") || packageName.equals("cn.lanbedor.swkd1mi")) {
            serv_buy_key = "swkd1allbuy";
        } else if (packageName.equals("cn.lanbedor.swkd2pub") || packageName.equals("cn.lanbedor.swkd2mi")) {
            serv_buy_key = "swkd2allbuy";
        } else if (packageName.equals("cn.lanbedor.swkd3pub") || packageName.equals("cn.lanbedor.swkd3mi")) {
            serv_buy_key = "swkd3allbuy";
        } else if (packageName.equals("cn.lanbedor.swdbzmi") || packageName.equals("cn.lanbedor.swdbzpub")) {
            serv_buy_key = "swdbzallbuy";
        } else if (packageName.equals("cn.lanbedor.sxspub") || packageName.equals("cn.lanbedor.sxsmi")) {
            serv_buy_key = "sxsmibuy";
        } else if (packageName.equals("cn.lanbedor.lqspub") || packageName.equals("cn.lanbedor.lqsmi")) {
            serv_buy_key = "lqsmibuy";
        } else if (packageName.equals("cn.lanbedor.xhzjcmi") || packageName.equals("cn.lanbedor.xhzjcpub")) {
            serv_buy_key = "xhzjcmibuy";
        } else if (packageName.equals("cn.lanbedor.xhztgmi") || packageName.equals("cn.lanbedor.xhztgpub")) {
            serv_buy_key = "xhztgmibuy";
        }
        // Test order matters: a name containing both "pub" and "mi" gets 1. E.g.
        // "cn.lanbedor.lqspub" gives 1 and "cn.lanbedor.lqsmi" gives 2.
        if (packageName.contains("pub")) serv_hd_app = 1;
        else if (packageName.contains("mi")) serv_hd_app = 2;
        else if (packageName.contains("xtc")) serv_hd_app = 3;
    }

    /**
     * Lays a dim layer over the whole device area, then a centred box holding the privacy content.
     * The box is 720 scaled units wide in landscape and 480 in portrait, and 600 scaled units
     * high. For example, width 1280, height 720 and both scales 1 give a 720-wide box at x
     * (1280-720)/2 = 280 and y (720-600)/2 = 60.
     */
    void addPrivacy(ViewGroup rootview) {
        int scrWidth = (int) Xskj.DEV_WIDTH;
        int scrHeight = (int) Xskj.DEV_HEIGHT;

        //背景灰化
        RelativeLayout privacy_gray = new RelativeLayout(context);
        // Making the dim layer clickable lets it absorb touches, so the buttons behind the overlay
        // do not react.
        privacy_gray.setClickable(true);
        privacy_gray.setBackgroundColor(Color.parseColor("#000000"));
        privacy_gray.setAlpha(0.5f);
        rootview.addView(privacy_gray, new RelativeLayout.LayoutParams(scrWidth, scrHeight));

        //信息框
        RelativeLayout privacy_root = new RelativeLayout(context);
        int rootWidth = scrWidth > scrHeight ? (int) (720 * Xskj.DEV_SCALE_W) : (int) (480 * Xskj.DEV_SCALE_W);
        privacy_root.setLayoutParams(new ViewGroup.LayoutParams(
                rootWidth, (int) (600 * Xskj.DEV_SCALE_H)));

        int posx = (int) ((scrWidth - rootWidth) * 0.5f);
        int posy = (int) ((scrHeight - (600 * Xskj.DEV_SCALE_H)) * 0.5f);

        privacy_root.setX(posx);
        privacy_root.setY(posy);

        LayoutInflater lif = LayoutInflater.from(context);
        // Inflated with a null parent, so the root layout parameters from XML are not applied
        // before it is added to the box.
        LinearLayout privacy_content = (LinearLayout) lif.inflate(R.layout.layout_privacy_pro, null);
        privacy_root.addView(privacy_content);

        //添加显示信息
        rootview.addView(privacy_root);
        // Brings the box above the dim layer and above anything else added to the root earlier.
        privacy_root.bringToFront();

        // The activity-wide findViewById can reach these buttons only after the content is
        // attached above, so these lookups must come after addView.
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootview.removeView(privacy_gray);
                rootview.removeView(privacy_root);
                //隐私
                SharedPreferences preferences = context.getSharedPreferences("privacy_agree", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("privacy_agree", 1);
                editor.commit();
            }
        });

        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootview.removeView(privacy_gray);
                rootview.removeView(privacy_root);
            }
        });

        // The scroll-to-top button, which is only made visible once one of the two texts has been
        // loaded.
        View btn_zhiding = findViewById(R.id.btn_zhiding);
        btn_zhiding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted so the scroll runs after any pending layout of the scroll view.
                rootview.post(new Runnable() {
                    @Override
                    public void run() {
                        ScrollView scrollView = findViewById(R.id.scrollView);
                        scrollView.smoothScrollTo(scrollView.getScrollX(), 0);
                    }
                });
            }
        });

        TextView yszc = privacy_content.findViewById(R.id.yszc);
        yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The asset text is read on a background thread, and the views are updated
                // afterwards through runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        PrivacyCenter privacyCenter = new PrivacyCenter(context);
                        String content = privacyCenter.initAssets("yszc.txt");
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View tempv;
                                tempv = findViewById(R.id.xq_content);
                                tempv.setVisibility(View.VISIBLE);
                                tempv = findViewById(R.id.btn_zhiding);
                                tempv.setVisibility(View.VISIBLE);
                                TextView contentV = findViewById(R.id.xq_content);
                                contentV.setText(content);
                                // The 300 ms delay gives the new text time to be laid out before
                                // getTop is read. The scroll then stops 50 pixels above the start
                                // of the text.
                                rootview.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = findViewById(R.id.scrollView);
                                        scrollView.smoothScrollTo(scrollView.getScrollX(), contentV.getTop() - 50);
                                    }
                                }, 300);
                            }
                        });
                    }
                }.start();
            }
        });

        TextView yhxy = privacy_content.findViewById(R.id.yhxy);
        yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same steps as the policy link above, but loads the agreement asset
                // yhxy.txt into the shared content view.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        PrivacyCenter privacyCenter = new PrivacyCenter(context);
                        String content = privacyCenter.initAssets("yhxy.txt");
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View tempv;
                                tempv = findViewById(R.id.xq_content);
                                tempv.setVisibility(View.VISIBLE);
                                tempv = findViewById(R.id.btn_zhiding);
                                tempv.setVisibility(View.VISIBLE);
                                TextView contentV = findViewById(R.id.xq_content);
                                contentV.setText(content);
                                rootview.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = findViewById(R.id.scrollView);
                                        scrollView.smoothScrollTo(scrollView.getScrollX(), contentV.getTop() - 50);
                                    }
                                }, 300);

                            }
                        });
                    }
                }.start();

            }
        });
    }

}

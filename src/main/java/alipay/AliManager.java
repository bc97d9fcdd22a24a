/*
 * Runs an Alipay purchase from start to finish. executeOrder builds an unsigned order string and
 * posts it to the app server for an RSA signature. ServerRsaSignListener then hands the signed
 * string to PayTask on a background thread. The SDK result comes back through mHandler: status
 * 9000 starts a func=14 check with the app server, and a done: 1 reply leads to
 * handlePaymentToBusServer, which records the purchase remotely and locally and refreshes the
 * calling screen. The static tradeNo and mProgress are shared by every instance, so the latest
 * order and progress dialog win, and closeProgress ends each branch.
 */
package alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.GlobalData;
import com.Xskj;
import com.alipay.sdk.app.PayTask;

import home.HomeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import network.CzAndHttpGet;
import network.CzAndHttpPost;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

import okhttp3.FormBody;

public class AliManager {
    public static String TAG = "Alipay";
    String mProductName;
    String mProductDescription;
    ViewGroup mPurchaseView;
    
    /**
     * Message code that routes the PayTask result from the worker thread into mHandler.
     */
    private static final int RQF_PAY = 1;
    
    private Context mContext;
    private String mSession;
    String mNewBoughtAppKey;
    private String mBuyType;
    /**
     * Static so that the static closeProgress can dismiss it, which means only one progress dialog
     * exists across all instances at a time.
     */
    static ProgressDialog mProgress;
    /**
     * Set by getOrderInfo and read later by sendOutTradeNoToLanbedorServer and
     * handlePaymentFotServerResponse, so those calls use whichever order was built most recently
     * by any instance.
     */
    private static String tradeNo;
    public Runnable mPaidCallback; // 非HomeActivity发起时，购买成功后刷新界面
    /**
     * context must be an Activity, because PayTask and runOnUiThread cast it. buyType chooses the
     * local flag that handlePaymentToBusServer sets, either "all" or "lite".
     */
    public AliManager(Context context, String session, String newBoughtAppKey,
            String pn, String pd,
            ViewGroup purchaseView, String buyType) {
        mContext = context;
        
        mSession = session;
        mNewBoughtAppKey = newBoughtAppKey;
        mProductName = pn;
        mProductDescription = pd;
        mPurchaseView = purchaseView;
        mBuyType = buyType;
    }
    
    
    
    /**
     * Closes any earlier dialog before showing a new one, so a repeated start does not leave a
     * stale spinner. Everything after the signing request continues asynchronously in the listener
     * callbacks.
     */
    public void executeOrder(String finalPrice2) {
        closeProgress();
        mProgress = BaseHelper.showProgress(mContext, null, "正在支付", false, true); 
        String orderInfo = getOrderInfo(finalPrice2);
        Log.d(TAG, "生成订单原始信息:" + orderInfo);
        serverRsaSignOrder(orderInfo);
    }

    /**
     * Joins key="value" pairs with & in the quoted order format that PayTask receives. As a side
     * effect it stores a fresh tradeNo in the static field.
     */
    private String getOrderInfo(String price) {
        String orderInfo = "";
        tradeNo = getOutTradeNo();
        orderInfo += "partner=" + "\"YOUR_PARTNER_ID\"";
        orderInfo += "&";
        orderInfo += "seller=" + "\"YOUR_SELLER_ID\"";
        orderInfo += "&";
        orderInfo += "out_trade_no=" + "\"" + tradeNo + "\"";
        orderInfo += "&";
        orderInfo += "subject=" + "\"" + mProductName + "\"";
        orderInfo += "&";
        orderInfo += "body=" + "\"" + mProductDescription + "\"";
        orderInfo += "&";
        orderInfo += "total_fee=" + "\"" + price + "\"";
        orderInfo += "&";
        orderInfo += "notify_url=" + "\"http://www.shop.example/alinotify.aspx\"";
        return orderInfo;
    }
    
    private String getOutTradeNo() {
        
        // Takes ten date digits plus the decimal text of a random int and cuts the result to 15
        // characters. At 03-12 14:30:05 with nextInt 987654321, the key is 0312143005987654321 and
        // the result is 031214300598765. A negative int contributes its minus sign.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key = key + r.nextInt();
        String tn = key.substring(0, 15);
        Log.d(TAG, "outTradeNo: " + tn);
        return tn;
    }

    // 请求服务器对订单信息进行签名，结果在ServerRsaSignListener中处理
    private void serverRsaSignOrder(String orderInfo) {
        // vs is the MD5 of the salt, the order text, an underscore and ts(), and it is sent
        // alongside st so the request can be checked against the same inputs.
        String str0 = "YOUR_SIGN_SALT";
        str0 += orderInfo;
        str0 += "_";
        str0 += CzHttpNetworkUtils.ts();
        String vs = CzHttpNetworkUtils.md5(str0);
        FormBody body = new FormBody.Builder()
                .add("func", "13")
                .add("ts", CzHttpNetworkUtils.ts())
                .add("st", orderInfo)
                .add("vs", vs)
                .build();
        
        // The listener keeps the unsigned order because the response carries only the signature,
        // and sendToAliPay needs both.
        CzAndHttpPost aPost = new CzAndHttpPost(mContext, new ServerRsaSignListener(orderInfo));
        aPost.postOk3(body);
    }
    
    /**
     * Expects a response whose first line is "rst: N" and whose second line is "sign: S", where N
     * equal to 0 means the order was signed.
     */
    class ServerRsaSignListener implements CzAsyncHttpListener {
        String unsignedOrder;
        public ServerRsaSignListener(String uo) {
            unsignedOrder = uo;
        }
        @Override
        public void onComplete(String httpres) {
            boolean signOk = false;
            if (httpres != null) {
                String[] httpresLines = httpres.split("\n");
                // Takes the text after "rst: " on the first line, so "rst: 0" gives 0. A null
                // httpres skips parsing and reaches the error toast.
                int reqRst = httpresLines[0] != null ? 
                             Integer.valueOf(httpresLines[0].split("rst: ")[1]) : -1;
                if (reqRst == 0) {
                    if (httpresLines[1] != null) {
                        // The trade number is sent to the app server before the payment screen
                        // opens.
                        sendOutTradeNoToLanbedorServer();
                        String signedOrder = httpresLines[1].split("sign: ")[1];
                        Log.i(TAG, "签名订单信息:" + signedOrder);
                        String signStr = signedOrder.replaceAll("\n", "");
                        sendToAliPay(signStr, unsignedOrder);
                    }
                    signOk = true;
                }
            }
            // Covers a null response and any rst other than 0. The spinner must be closed here
            // because no later step will close it.
            if (!signOk) {
                closeProgress();
                Xskj.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
            }
        }
    }
    
    /**
     * Stores tradeNo on the app server under the name <appkey>-outtradeno through func=6. No
     * listener is passed, so the reply is not examined.
     */
    private void sendOutTradeNoToLanbedorServer() {
        String ts = CzHttpNetworkUtils.ts();
        String strForMD5 = "YOUR_SIGN_SALT";
        strForMD5 += mSession;
        strForMD5 += "_";
        strForMD5 += ts;
        strForMD5 += "_";
        strForMD5 += mNewBoughtAppKey + "-outtradeno";
        strForMD5 += "_";
        strForMD5 += tradeNo;
        
        String vs = CzHttpNetworkUtils.md5(strForMD5);
        String httpRequestData = "func=6&se=" +  mSession + "&ts=" + ts + 
                                 "&vn=" + mNewBoughtAppKey + "-outtradeno&vv=" + tradeNo +
                                 "&vs=" + vs;
        String reqUrl = CzAndHttpGet.CzApiURL + httpRequestData;
        CzAndHttpGet aGet = new CzAndHttpGet(mContext, null, reqUrl);
        aGet.execute();
    }
    
    /**
     * Only the signature is URL-encoded. If encoding fails, the raw signature is used.
     */
    private void sendToAliPay(String signedOrder, String orderInfo) {     
        try {
            // 仅需对sign 做URL编码
            signedOrder = URLEncoder.encode(signedOrder, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + signedOrder + "\"&sign_type=\"RSA\"";
        Log.i(TAG, "组装参数提交:" + payInfo);
        // PayTask.pay blocks while the Alipay UI is open, so it runs on its own thread and returns
        // its result string through mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity)mContext);
                String result = alipay.pay(payInfo, true);
                
                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        try {
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception ex) {
            Xskj.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
        }
        
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this AliManager, and handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case RQF_PAY: {
                Log.i(TAG, "AliPay返回结果=" + (String) msg.obj);
                PayResult payResult = new PayResult((String) msg.obj);
                            
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签

                String resultStatus = payResult.getResultStatus();
                Log.i(TAG, "AliPay返回处理结果=" + resultStatus);
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (resultStatus.equals("9000")) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgress();
                        mProgress = BaseHelper.showProgress(mContext, null, "正在校验购买课程", false, true); 
                    }
                });
                    
                    // Starts the server check right after posting the dialog swap. The new spinner
                    // stays until the func=14 response calls closeProgress.
                    handlePaymentFotServerResponse();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    closeProgress();
                    // Each failure code maps to a short message. 6002 and every other code,
                    // including 8000, show the same network message.
                    if (resultStatus.equals("4000")) {
                        Xskj.showAToast(mContext, "系统异常。", false);
                    } else if (resultStatus.equals("4006")) {
                        Xskj.showAToast(mContext, "订单支付失败。", false);
                    } else if (resultStatus.equals("6001")) {
                        Xskj.showAToast(mContext, "用户中途取消支付操作。", false);
                    } else if (resultStatus.equals("6002")) {
                        Xskj.showAToast(mContext, "网络连接异常。", false);
                    } else {
                        Xskj.showAToast(mContext, "网络连接异常。", false);
                    }
                }
                break;
            }
            default:
                break;
            }
        };
    };
    
    /**
     * Asks the app server through func=14 whether order tradeNo was paid. Only a reply containing
     * "done: 1" grants the purchase, "done: 0" is only logged, and the spinner closes in every
     * case.
     */
    void handlePaymentFotServerResponse() {
        String str0 = "YOUR_SIGN_SALT";
        str0 += mSession;
        str0 += "_";
        str0 += CzHttpNetworkUtils.ts();
        str0 += "_";
        str0 += tradeNo;
        String vs = CzHttpNetworkUtils.md5(str0);
        String reqData = "func=14&se=" + mSession + "&od=" + tradeNo + 
                         "&ts=" + CzHttpNetworkUtils.ts() + "&vs=" + vs;
        
        String reqUrl = CzAndHttpGet.CzApiURL + reqData;
        CzAsyncHttpListener httpListener = new CzAsyncHttpListener() {
            @Override
            public void onComplete(String httpres) {
                if (httpres != null) {
                    if (httpres.contains("done: 0")) {
                        Log.e(TAG, "订单失败");
                        
                    } else if (httpres.contains("done: 1")) {
                        Log.i(TAG, "商户返回订单成功");
                        
                        handlePaymentToBusServer();
                        
                        
                    }
                }
                closeProgress();
            }
        };
        
        CzAndHttpGet aGet = new CzAndHttpGet(mContext, httpListener, reqUrl);
        aGet.execute();
    }
    
    /**
     * Sends the remote purchase flag, sets the local flag chosen by mBuyType and saves GlobalData.
     * It then refreshes either HomeActivity's course page or, for any other context,
     * mPaidCallback.
     */
    void handlePaymentToBusServer() {
        setNewPurchaseValue();
        Log.i(TAG, "结束支付成功操作");
        if (mBuyType.equals("all")) {
            PayTools.writeAllBuyRecord(mContext);
        } else if (mBuyType.equals("lite")) {
            GlobalData.gLiteBought = 1;
        }
        GlobalData.saveData(mContext);
        if (mContext instanceof HomeActivity) {
            ((HomeActivity)mContext).updateCoursePage();
        } else if (mPaidCallback != null) {
            mPaidCallback.run();
        }
        
        // Not cancelable, so the user must tap the button to acknowledge the success message.
        final AlertDialog.Builder aDialog = new AlertDialog.Builder(mContext);
        aDialog.setCancelable(false);
        aDialog.setTitle("提示");
        aDialog.setMessage("恭喜您购买成功");
        aDialog.setPositiveButton("我知道了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        aDialog.show();
    }
    
    /**
     * Sets the value named mNewBoughtAppKey to 1 on the app server through func=6, signed with an
     * MD5 of the salt, session, ts() and key.
     */
    void setNewPurchaseValue() {
        final String strForMD5 = "YOUR_SIGN_SALT" + mSession + "_"
                + CzHttpNetworkUtils.ts() + "_" + mNewBoughtAppKey;
        String reqData = "func=6&se=" + mSession + "&ts="
                + CzHttpNetworkUtils.ts() + "&vn=" + mNewBoughtAppKey
                + "&vv=1&vs=" + CzHttpNetworkUtils.md5(strForMD5);
        String reqUrl = CzAndHttpGet.CzApiURL + reqData;
        CzAsyncHttpListener httpListener = new CzAsyncHttpListener() {
            @Override
            public void onComplete(String httpres) {
                boolean updateOK = false;
                if (httpres != null) {
                    String[] httpresLines = httpres.split("\n");
                    int reqRst = httpresLines[0] != null ? Integer
                            .valueOf(httpresLines[0].split("rst: ")[1]) : -1;
                    if (reqRst == 0) {
                        updateOK = true;
                    }
                    
                }
                // On a null response or a nonzero rst, the same request is issued again with no
                // retry limit. Every response, success or not, closes the spinner and shows the
                // done toast.
                if (!updateOK) {
                    setNewPurchaseValue();
                }
                closeProgress();
                Toast.makeText(mContext, "处理完毕", Toast.LENGTH_SHORT).show();
            }
        };

        CzAndHttpGet aGet = new CzAndHttpGet(mContext, httpListener, reqUrl);
        aGet.execute();
        Log.i(TAG, "写入购买记录");
    }

    /**
     * Static and wrapped in a catch, so any callback can call it. Setting the field to null makes
     * repeated calls do nothing.
     */
    static void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace(); 
        }
    }
}

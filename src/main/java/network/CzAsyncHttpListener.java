/*
 * The single callback shared by the GET and POST request classes.
 */
package network;

/**
 * 网络请求的回调：onComplete 在主线程调用，参数为服务器返回的文本，失败时为 null。
 */
public interface CzAsyncHttpListener {
    void onComplete(String httpres);
}

/*
 * RxJava observer for one raw response body. onStart may show a cancellable progress dialog,
 * onNext parses and routes the body, and onError or onComplete closes the dialog. Every listener
 * call is wrapped in try/catch, so a throwing listener is only logged and never escapes these
 * callbacks. Cancelling the dialog disposes this observer, after which no callback reaches the
 * listener.
 */
package com.pridania.android.network.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.net.SocketTimeoutException;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * 解析服务器返回的 {code, msg, data}：code 为 200 时回调 onSuccess(data)，
 * 否则回调 onFault(code, msg, data)；网络错误回调 onFault(-1, 提示, "")。
 * 传入 Context 时请求期间显示进度框，取消进度框即取消请求。
 */
public class OnSuccessAndFaultSub<T> extends DisposableObserver<ResponseBody> implements ProgressCancelListener {

    /**
     * ERROR_NETWORK and ERROR_PARSE are produced by this class itself and are never read from a
     * response.
     */
    public static final int SUCCESS = 200;
    //登录失效
    public static final int INVALID_SESSION = 555;
    //网络错误
    public static final int ERROR_NETWORK = -1;
    //数据解析错误
    public static final int ERROR_PARSE = -2;

    private static final String TAG = "OnSuccessAndFaultSub";

    private OnSuccessAndFaultListener mOnSuccessAndFaultListener;
    private Context context;
    /**
     * Non-null only between onStart showing it and dismissProgressDialog clearing it.
     */
    private ProgressDialog progressDialog;

    public OnSuccessAndFaultSub(OnSuccessAndFaultListener mOnSuccessAndFaultListener) {
        this.mOnSuccessAndFaultListener = mOnSuccessAndFaultListener;
    }

    public OnSuccessAndFaultSub(OnSuccessAndFaultListener mOnSuccessAndFaultListener, Context context) {
        this.mOnSuccessAndFaultListener = mOnSuccessAndFaultListener;
        this.context = context;
    }

    @Override
    protected void onStart() {
        // Without a Context, or with a finishing Activity, no dialog is shown but the request
        // still runs.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
            return;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(dialog -> onCancelProgress());
        progressDialog.show();
    }

    @Override
    public void onNext(ResponseBody body) {
        int code;
        String msg;
        String data;
        // Starts as "" so the parse-failure log and the fault data are empty if body.string()
        // itself throws.
        String result = "";
        try {
            result = body.string();
            JsonObject json = JsonParser.parseString(result).getAsJsonObject();
            // A missing key makes get return null and the call throw, so {"msg":"x"} ends as
            // ERROR_PARSE.
            code = json.get("code").getAsInt();
            msg = text(json.get("msg"));
            data = text(json.get("data"));
        } catch (Exception e) {
            Log.e(TAG, "解析失败:" + result, e);
            deliverFault(ERROR_PARSE, "数据解析错误", result);
            return;
        }
        //服务器已应答，网络告警计数清零(删除 num.txt)
        FileNum.delNumFile();
        if (code == SUCCESS) {
            try {
                mOnSuccessAndFaultListener.onSuccess(data);
            } catch (Exception e) {
                Log.e(TAG, "onSuccess", e);
            }
        } else {
            if (code == INVALID_SESSION && Hawk.isBuilt()) {
                //登录失效，清除登录信息，登录页才会显示
                Hawk.delete("loginInfo");
            }
            // Code 555 still reaches onFault after the stored login is cleared.
            deliverFault(code, msg, data);
        }
    }

    @Override
    public void onError(Throwable e) {
        // onComplete does not follow onError, so the dialog must be closed here.
        dismissProgressDialog();
        Log.e(TAG, "请求失败", e);
        // SocketTimeoutException is an IOException, so it has to be tested first to get the
        // timeout text.
        if (e instanceof SocketTimeoutException) {
            deliverFault(ERROR_NETWORK, "网络连接超时，请检查网络", "");
        } else if (e instanceof IOException) {
            deliverFault(ERROR_NETWORK, "网络连接失败，请检查网络", "");
        } else {
            deliverFault(ERROR_NETWORK, "请求失败", "");
        }
    }

    @Override
    public void onComplete() {
        dismissProgressDialog();
    }

    @Override
    public void onCancelProgress() {
        // Disposing stops further callbacks, so after a cancel neither onSuccess nor onFault is
        // called.
        if (!isDisposed())
            dispose();
    }

    private void deliverFault(int code, String msg, String data) {
        try {
            mOnSuccessAndFaultListener.onFault(code, msg, data);
        } catch (Exception e) {
            Log.e(TAG, "onFault", e);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "dismiss", e);
            }
        }
        // Cleared even when the dialog was not showing, so a second dismiss does nothing.
        progressDialog = null;
    }

    //data 为对象或数组时取其JSON文本，缺省或null时为""
    private static String text(JsonElement element) {
        if (element == null || element.isJsonNull())
            return "";
        // Primitives give their plain text: "msg":"ok" yields ok, and "data":5 yields 5.
        if (element.isJsonPrimitive())
            return element.getAsString();
        return element.toString();
    }
}

package com.pridania.android.network.utils;

public interface OnSuccessAndFaultListener {
    /**
     * @param result
     *            网络接求成功时调用
     */
    void onSuccess(String result);

    /**
     * @param errorNo
     * @param strMsg
     *            网络接求出现异常时调用
     */
    void onFault(int errorNo, String strMsg, String responseBody);
}

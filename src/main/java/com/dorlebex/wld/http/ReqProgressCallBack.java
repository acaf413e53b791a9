package com.dorlebex.wld.http;

/**
 * Description: 返回请求进度接口
 */
public interface ReqProgressCallBack<T> {

    /**
     * 请求成功
     */
    void onSuccess(T responseBody);

    /**
     * 请求失败
     */
    void onFailure(String errorCode, String errorMsg);

    /**
     * 请求进度
     */
    void onProgress(float percent, long contentLen);
}

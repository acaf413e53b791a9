/*
 * Receives a parsed EntityObject on success, or an error number and message.
 */
package com.dorlebex.wld.http;

public interface ResultCallBackListener<T> {
    void onSuccess(EntityObject<T> response);
    void onFailure(int errorNo , String strMsg);
}

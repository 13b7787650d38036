/*
 * Connection lifecycle callbacks; onReconnect, which returns a boolean, and onReconnectSuccess
 * each receive an int count.
 */
package com.melbedor.comet;

public interface IConnectionCallback {
    void onDisconnect();
    void onReconnectSuccess(int times);
    boolean onReconnect(int times);
    void onStop();
    void onFail(String message);
    void onSuccess();
}

/*
 * Receives incoming messages, with separate hooks for data content, any message, errors, format
 * errors and unauthorized errors.
 */
package com.melbedor.comet;

import com.melbedor.comet.message.Message;

public interface ICometCallback {
    String onUnAuthorizedErrorMsgArrived();
    void onDataMsgArrived(Message.Content content);
    void onErrorMsgArrived(Message errorMsg);
    void onMsgArrived(Message msg);
    void onMsgFormatError(Message errorMsg);
}

/*
 * Outcome of a background request, called on the worker thread: onSuccess with a message, which is
 * often empty, or onError with a reason.
 */
package com.fenrovia.cookie;

public interface ResultCallback {
    void onSuccess(String retMsg);

    void onError(String errorMsg);
}

/* Stand-in for the NetEase IM/call SDK (the real one cannot be had here); see README. */
package com.netease.nimlib.sdk;

/** The result of a request, handed to the callback once it is set. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}

/* Stand-in for the NetEase IM/call SDK (the real one cannot be had here); see README. */
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED, PWD_ERROR;

    /** A wrong token needs the user to log in again. */
    public boolean wontAutoLogin() {
        return this == PWD_ERROR;
    }
}

/* Stand-in for the NetEase IM/call SDK (the real one cannot be had here); see README. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserver {
    final List<Observer<StatusCode>> onlineStatusObservers = new ArrayList<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            onlineStatusObservers.add(observer);
        } else {
            onlineStatusObservers.remove(observer);
        }
    }

    void notify(StatusCode code) {
        for (Observer<StatusCode> observer : new ArrayList<>(onlineStatusObservers)) {
            observer.onEvent(code);
        }
    }
}

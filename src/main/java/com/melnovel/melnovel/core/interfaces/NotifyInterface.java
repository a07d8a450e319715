package com.melnovel.melnovel.core.interfaces;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;

/**
 * A listener of Notify: it gets message() for each NotifyResp of its type, on the main thread.
 */
public interface NotifyInterface {
    NotifyType getType();

    void message(NotifyResp resp);
}

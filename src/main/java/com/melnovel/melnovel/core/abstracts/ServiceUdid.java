/*
 * A base for a platform's list of BLE services, with a resettable cursor for walking them one at a
 * time. The descriptor UUID is the standard Client Characteristic Configuration descriptor. The
 * position is shared by each caller of the same instance, so reset must be called before each new
 * walk.
 */
package com.melnovel.melnovel.core.abstracts;

import com.melnovel.melnovel.core.interfaces.Iterator;
import com.melnovel.melnovel.core.models.BleService;

import java.util.List;
import java.util.UUID;

public abstract class ServiceUdid implements Iterator<BleService> {

    private UUID _descr = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public abstract List<BleService> getServices();
    public UUID getDescr(){
        return _descr;
    }

    //region Iterator
    private int position = 0;
    public void reset(){
        position = 0;
    }

    @Override
    public boolean hasNext(){
        // getServices is called on every step, so it must keep returning the same list for the
        // walk to stay consistent.
        return position < getServices().size();
    }

    @Override
    public BleService next(){
        // Once the list is used up, next returns null instead of throwing, and the position does
        // not advance.
        return hasNext() ? getServices().get(position++) : null;
    }
    //endregion
}

/*
 * A process-wide dispatcher that holds the registered listeners and hands each NotifyResp to those
 * whose type matches. onNext may run on any thread, but every listener's message call is posted to
 * the main looper. As a result, each delivery runs on the UI thread after onNext has already
 * returned.
 */
package com.melnovel.melnovel;

import android.os.Handler;
import android.os.Looper;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class Notify {

    //single
    private static final Notify instance = new Notify();
    private final List<NotifyInterface> _allListens;

    public void listen(NotifyInterface ni){
        _allListens.add(ni);
    }
    public void remove(NotifyInterface ni){
        _allListens.remove(ni);
    }

    private Notify(){
        // Listeners change on the UI thread while device threads deliver, so the list is copied
        // on each change and every delivery walks a snapshot.
        _allListens = new CopyOnWriteArrayList<>();
    }

    public static Notify getSingle(){
        return instance;
    }

    public void clear(){
        _allListens.clear();
    }

    public void onNext(NotifyResp content){
        NotifyType notifyType = content.notifyType;
        // The matching listeners are collected before anything is posted. A listener removed after
        // this point still gets this message, and one added after this point does not.
        List<NotifyInterface> _filters = _allListens.stream().filter(ni -> ni.getType().equals(notifyType)).collect(Collectors.toList());
        for(int i=0;i<_filters.size();i++){
            // The copy is needed because the anonymous Runnable can capture only an effectively
            // final local, and i changes.
            int finalI = i;
            // Each match gets its own post, so listeners run one after another in list order on
            // the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    _filters.get(finalI).message(content);
                }
            });
        }
    }
}

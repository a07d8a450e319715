/*
 * Holds a name with its counts of synced and unsynced history records, fixed at construction.
 */
package com.melnovel.melnovel.core.models;

public class HistoryOverview {
    final String name;

    /// 已同步
    final int synced;

    /// 未同步
    final int unSync;

    public HistoryOverview(String name, int synced, int unSync) {
        this.name = name;
        this.synced = synced;
        this.unSync = unSync;
    }
}

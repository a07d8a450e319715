// Stand-in for the JieLi RCSP library (not on Maven Central): a contact stored on the watch.
package com.jieli.jl_rcsp.task.contacts;

public class DeviceContacts {

    private final int fileId;
    private final String name;
    private final String mobile;

    public DeviceContacts(int fileId, String name, String mobile) {
        this.fileId = fileId;
        this.name = name;
        this.mobile = mobile;
    }

    public int getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}

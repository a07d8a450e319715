/*
 * Holder of an id, a name and a number, all public and set by the constructor.
 */
package com.lanrovio.ycbtsdk.bean;

public class ContactsBean {
    public int id;
    public String name;
    public String number;

    public ContactsBean(int id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }
}

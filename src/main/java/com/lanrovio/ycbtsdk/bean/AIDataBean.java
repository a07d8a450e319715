package com.lanrovio.ycbtsdk.bean;

/**
 * Result of an AI diagnosis. No SDK call produces one yet.
 */
public class AIDataBean {
}

/*
 * Three platform kinds identified only by two-letter names, with no codes or extra data attached.
 */
package com.melnovel.melnovel.core.enums;

/*
*
* 平台类型
*
* */
public enum PlatformType {
    ys, yc, wl
}

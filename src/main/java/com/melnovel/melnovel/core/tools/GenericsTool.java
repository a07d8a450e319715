/*
 * elvis returns the first argument unless it is null, so elvis(null, "x") gives "x".
 */
package com.melnovel.melnovel.core.tools;

public class GenericsTool {
    public static <T> T elvis(T name, T defaultName) {
        return name == null ? defaultName : name;
    }
}

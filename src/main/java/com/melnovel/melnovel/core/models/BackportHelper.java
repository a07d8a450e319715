/*
 * An empty final class that declares no fields or methods.
 */
package com.melnovel.melnovel.core.models;

public final class BackportHelper {
}

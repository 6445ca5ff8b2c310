/*
 * Marker interface declaring no members, carrying meaning only through its type.
 */
package com.ibm.utilities.collections;

public interface Unmodifiable {
}

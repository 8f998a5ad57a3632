/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package com.zennolia.xsrmservice.doodle.display;

public interface Marker {
}

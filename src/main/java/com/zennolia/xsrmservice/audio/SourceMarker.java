/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package com.zennolia.xsrmservice.audio;

public interface SourceMarker
{
}

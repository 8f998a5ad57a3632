/*
 * Has no members; lanes keep lists of these as markers and effects.
 */
package com.zennolia.xsrmservice.anim;

public class Marker {
}

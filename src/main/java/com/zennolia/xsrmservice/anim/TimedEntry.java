/*
 * An id with its creation time in wall-clock milliseconds, taken when constructed, plus expiry
 * fields.
 */
package com.zennolia.xsrmservice.anim;

public class TimedEntry {
    public int id;
    public long createdAt;
    public long expiresAt;
    public boolean active = true;
    public boolean expired;
    public TimedEntry(int id) { this.id = id; this.createdAt = System.currentTimeMillis(); }
}

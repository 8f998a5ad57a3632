package com.zennolia.xsrmservice.base;

/**
 * Flag storage; flags are tested with AND.
 */
public class FlagHolder {

    public int flags;

    protected void setFlag(boolean set, int flag)
    {
        // Setting ORs the bits in and clearing masks them out, so multi-bit flags change together.
        flags = set ? flags | flag : flags & (~flag);
    }

    protected boolean hasFlag(int flag)
    {
        // True when any bit of a multi-bit flag is set, not only when all are.
        return ((flags & flag) != 0);
    }
}

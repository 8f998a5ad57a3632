package com.zennolia.xsrmservice.support;

/**
 * Made once by each new Voice, which keeps no reference to it: constructing it has no effect the SDK relies on.
 */
public class Initializer {
}

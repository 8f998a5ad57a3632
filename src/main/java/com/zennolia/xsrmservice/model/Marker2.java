package com.zennolia.xsrmservice.model;

/**
 * The missed or extra notes PhraseTracker keeps for a phrase (no member is read yet).
 */
public class Marker2 {
}

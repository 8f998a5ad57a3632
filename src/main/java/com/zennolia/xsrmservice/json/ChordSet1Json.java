package com.zennolia.xsrmservice.json;

/**
 * An entry of a piece's JSON that nothing reads yet (PieceInfoJson keeps the list).
 */
public class ChordSet1Json {
}

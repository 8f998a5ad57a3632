package com.zennolia.xsrmservice.model;

import com.zennolia.xsrmservice.json.RM;

/**
 * A note mark of a report: the same fields as the RM it is copied into.
 */
public class NoteResult extends RM {
}

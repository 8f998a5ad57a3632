/*
 * Mutable record of one practice outcome: book, piece, phrase and mode identifiers, per-category
 * scores, timing and range fields, all public.
 */
package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.json.RM;

import java.util.List;

public class XSRMPracticeResult implements Cloneable {

    public long m_Id;
    public int book_id;
    public int play_mode;

    public int subsection;

    public int hand_mode;
    public int piece_id;

    public int phrase_index;

    public String recording_path;

    public boolean has_selection;

    public List<RM> rm;

    public int practiced_count;
    public int completeness;
    public int continuity;

    public int pitch_accuracy = 0;
    public int beat_accuracy = 0;
    public int error = 0;
    public double total_score = 0;
    public int total_devi = 0;
    public String message;

    /**
     * You can use this field to carry any information not defined in this class.
     */
    public Object extraData;

    public long start_time;
    public long end_time;


    /**
     * Both indexes default to -1 and total_count to 1 until a caller assigns them.
     */
    public int start_index = -1;
    public int end_index = -1;
    public int total_count = 1;

    public boolean all_finished;

    public long piece_len_ms; //milliseconds

    public long taskId = -1;

    /**
     * Object.clone makes a shallow copy, so the rm list and extraData are shared with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

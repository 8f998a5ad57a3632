package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.json.BCStuInfoCmd;

/**
 * Delegate for teacher in unison practice
 */
public interface UnisonTeacherDelegate {
    /**
     * Has no default body, so every implementer must provide it.
     */
    void addStudentInThread(BCStuInfoCmd info, String studentPath);
}

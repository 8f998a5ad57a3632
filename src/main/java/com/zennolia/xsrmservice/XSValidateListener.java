/*
 * Callback with two outcomes, each carrying one message string.
 */
package com.zennolia.xsrmservice;

/**
 * Answer to XSRMService.validate.
 */
public interface XSValidateListener {
    void onSuccess(String message);

    void onFailure(String message);
}

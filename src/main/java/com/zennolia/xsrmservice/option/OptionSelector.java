package com.zennolia.xsrmservice.option;

/**
 * A row of practice options; a listener hears the index of the option chosen.
 */
public class OptionSelector {

    public interface IndexListener {
        void onIndex(int index);
    }
}

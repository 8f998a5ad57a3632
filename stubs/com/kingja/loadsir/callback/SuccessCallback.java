// Stands in for LoadSir's com.kingja.loadsir.callback.SuccessCallback: the registered view itself.
package com.kingja.loadsir.callback;

public class SuccessCallback extends Callback {

    @Override
    protected int onCreateView() {
        return 0;
    }
}

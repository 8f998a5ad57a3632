// Stands in for KunMinX UnPeek-LiveData 4.x (com.kunminx.architecture.ui.callback.UnPeekLiveData):
// the served 7.x has no observeInActivity. A LiveData whose observeInActivity observers are not
// handed the value set before they subscribed (non-sticky).
package com.kunminx.architecture.ui.callback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class UnPeekLiveData<T> extends MutableLiveData<T> {

    private final boolean allowNullValue;
    private int version;

    protected UnPeekLiveData(boolean allowNullValue) {
        this.allowNullValue = allowNullValue;
    }

    /** A null is dropped unless the builder allowed it. */
    @Override
    public void setValue(T value) {
        if (value == null && !allowNullValue) return;
        version++;
        super.setValue(value);
    }

    /** Observes while the activity is started; only values set after this call arrive. */
    public void observeInActivity(AppCompatActivity activity, final Observer<? super T> observer) {
        final int startVersion = version;
        observe(activity, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                if (version > startVersion) observer.onChanged(value);
            }
        });
    }

    public static class Builder<T> {
        private boolean allowNullValue;

        public Builder<T> setAllowNullValue(boolean allowNullValue) {
            this.allowNullValue = allowNullValue;
            return this;
        }

        public UnPeekLiveData<T> create() {
            return new UnPeekLiveData<>(allowNullValue);
        }
    }
}

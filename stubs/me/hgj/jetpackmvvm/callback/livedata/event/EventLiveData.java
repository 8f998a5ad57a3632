// Stands in for the JetpackMvvm library (me.hgj.jetpackmvvm), which no registry serves.
package me.hgj.jetpackmvvm.callback.livedata.event;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/** LiveData for one-off events: an observer added with observeInActivity gets only values set after it was added. */
public class EventLiveData<T> extends MutableLiveData<T> {

    private int version;

    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }

    public void observeInActivity(AppCompatActivity activity, Observer<T> observer) {
        observeNew(activity, observer);
    }

    /** Like observe, but the value held when the observer is added is not delivered. */
    public void observeNew(LifecycleOwner owner, Observer<T> observer) {
        final int[] seen = {version};
        super.observe(owner, value -> {
            if (version > seen[0]) {
                seen[0] = version;
                observer.onChanged(value);
            }
        });
    }
}

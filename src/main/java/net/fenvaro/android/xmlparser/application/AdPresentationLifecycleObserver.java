/*
 * Relays ON_START from whichever lifecycle this observer is registered with to the application:
 * each start is logged, then the stored context is cast to AbstractApplication and its onAppStart
 * is called.
 */
package net.fenvaro.android.xmlparser.application;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AdPresentationLifecycleObserver implements LifecycleObserver {
    /**
     * Must be the AbstractApplication instance, otherwise the cast in onStart throws
     * ClassCastException.
     */
    public final Context context;

    public AdPresentationLifecycleObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(){
        Log.i("AdPresentationLifecycleObserver", "onStart");

        ((AbstractApplication)this.context).onAppStart();
    }
}

/*
 * Base view model whose empty hooks are each bound by OnLifecycleEvent to one lifecycle event, for
 * subclasses to override.
 */
package com.fenlavo.common.view.viewmodel;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

/**
 * Hooks run only after an instance is added to a Lifecycle as an observer; onCreateView fires on
 * ON_CREATE and onDestroyView on ON_DESTROY.
 */
@Deprecated
public class LifecycleViewModel extends ViewModel implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreateView() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onStart() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void onPause() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroyView() {}
}

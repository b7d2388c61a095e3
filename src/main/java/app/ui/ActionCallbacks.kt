/*
 * Counts started activities across the app and raises onShow and onHide hooks that subclasses
 * override.
 */
package app.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.base.AppInitializer

/**
 * register does nothing when the app context is not an Application, so no callbacks arrive then.
 */
open class ActionCallbacks : Application.ActivityLifecycleCallbacks {
   /**
    * Started activities not yet stopped; e.g. A starts (0→1, onShow), B starts (2), A stops (1), B
    * stops (1→0, onHide).
    */
   private var started = 0

   /**
    * Follows the app's activities: onShow when the first one starts, onHide when the last one
    * stops.
    */
   open fun register() {
      (AppInitializer.getInstance().appContext as? Application)?.registerActivityLifecycleCallbacks(this)
   }

   override fun onActivityStarted(activity: Activity) {
      if (started++ == 0) onShow()
   }

   override fun onActivityStopped(activity: Activity) {
      if (--started == 0) onHide()
   }

   override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
   override fun onActivityResumed(activity: Activity) {}
   override fun onActivityPaused(activity: Activity) {}
   override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
   override fun onActivityDestroyed(activity: Activity) {}

   open fun onShow() {}
   open fun onHide() {}
   open fun onDismiss() {}
}

/*
 * Forwards log, exception and report calls to a FirebaseCrashlytics instance that may be attached
 * after construction. The collection consent is kept so it can be applied when the instance
 * arrives. Each call is skipped while the class is absent or no instance is attached.
 */
package app.ui

import app.storage.LogCallback
import app.storage.ClassChecker
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLogger(private val resources: ClassChecker) : LogCallback {

   /**
    * Checked once at construction; when false, every forwarding call does nothing.
    */
   private val crashlyticsAvailable: Boolean = resources.isClassAvailable("com.google.firebase.crashlytics.FirebaseCrashlytics")
   private var crashlytics: FirebaseCrashlytics? = null
   private var pendingAction: PendingAction? = null
   private var consent: Boolean? = null

   override fun sendUnsentReports() {
      if (crashlyticsAvailable) {
         crashlytics?.sendUnsentReports()
      }
   }

   override fun isReady(): Boolean = crashlyticsAvailable && crashlytics != null

   override fun setCollectionEnabled(e: Boolean?) {
      consent = e
      if (crashlyticsAvailable) {
         crashlytics?.setCrashlyticsCollectionEnabled(e)
      }
      // The pending action is checked both here and in attachCrashlytics, so it runs from
      // whichever call finds it reached.
      pendingAction?.takeIf { it.isReached() }?.run()
   }

   override fun log(message: String) {
      if (crashlyticsAvailable) {
         crashlytics?.log(message)
      }
   }

   override fun recordException(throwable: Throwable) {
      if (crashlyticsAvailable) {
         crashlytics?.recordException(throwable)
      }
   }

   fun getConsent(): Boolean? = consent

   fun attachCrashlytics(crashlytics: FirebaseCrashlytics?) {
      this.crashlytics = crashlytics
      consent?.let { crashlytics?.setCrashlyticsCollectionEnabled(it) }
      pendingAction?.takeIf { it.isReached() }?.run()
   }

   fun setPendingAction(d: PendingAction?) {
      pendingAction = d
   }

}

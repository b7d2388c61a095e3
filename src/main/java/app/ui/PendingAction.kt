package app.ui

/* 2:CRASHLYTICS AND CONSENT */
abstract class PendingAction : app.storage.ThresholdCounter(2), Runnable

package app.ui

/**
 * Every hook defaults to a no-op, so subclasses override only what they need.
 */
open class ActionCallbacks {
   open fun onShow() {}
   open fun onHide() {}
   open fun onDismiss() {}
}

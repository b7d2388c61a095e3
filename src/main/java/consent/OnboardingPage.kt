package consent

import androidx.annotation.DrawableRes

/**
 * One page of the app's intro: the image shown for it in the pager.
 */
class OnboardingPage(@DrawableRes val image: Int)

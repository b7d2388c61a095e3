package confirm

import onboarding.R
import page.PageFragment

/**
 * Request 2: the action confirms that the privacy policy was read.
 */
class ConfirmFragment : PageFragment(2, R.string.onboarding_confirm)

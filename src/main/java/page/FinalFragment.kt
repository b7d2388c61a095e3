package page

import onboarding.R

/**
 * Request 9: the last page of the intro.
 */
class FinalFragment : PageFragment(9, R.string.onboarding_final)

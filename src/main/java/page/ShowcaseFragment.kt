package page

import onboarding.R

/**
 * Request 4: what the app does, under the pager of the intro's images.
 */
class ShowcaseFragment : PageFragment(4, R.string.onboarding_showcase)

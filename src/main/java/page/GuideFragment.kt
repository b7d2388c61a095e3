package page

import onboarding.R

/**
 * Request 10: how to add the widget.
 */
class GuideFragment : PageFragment(10, R.string.onboarding_guide)

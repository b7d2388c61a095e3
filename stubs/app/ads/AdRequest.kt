/*
 * Stand-in for the ad SDK's ad request, which is not served here: IntroScreen.configureRequest
 * receives it and no ad is requested with it.
 */
package app.ads

class AdRequest

/*
 * The dialog for a fullscreen (interstitial) ad: the close button is visible at once and clicking
 * it calls onClose.
 */
package ad.session

import android.app.Activity
import model.AdPlacement

/**
 * A closeable full screen ad dialog.
 */
class InterstitialDialog(activity: Activity, adUnit: AdPlacement, onClose: () -> Unit) :
    FullscreenAdDialog(activity, adUnit, onClose, closeableAtStart = true)

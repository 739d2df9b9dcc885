/*
 * Pairs a weak reference to an ad view with that view's AdRequestState, so the state can be kept
 * and read without keeping the view alive.
 */
package reference

import adview.AdView
import assets.AdRequestState
import java.lang.ref.WeakReference

/**
 * ref is accepted to match the factory's call.
 */
class AdRefHolder(
    ref: WeakReference<AdView>,
    val state: AdRequestState,
)

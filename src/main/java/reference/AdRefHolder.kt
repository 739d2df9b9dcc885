/*
 * Pairs a weak reference to an ad view with that view's AdRequestState, so the state can be kept
 * and read without keeping the view alive.
 */
package reference

import adview.AdView
import assets.AdRequestState
import java.lang.ref.WeakReference

class AdRefHolder(
    private val ref: WeakReference<AdView>,
    val state: AdRequestState,
) {
    /** The view, or null once it has been collected. */
    val view: AdView?
        get() = ref.get()
}

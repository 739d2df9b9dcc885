/*
 * Ties a coroutine scope to a lifecycle: once the owner reaches destroyed, every coroutine in the
 * scope is cancelled and the observer unregisters itself.
 */
package aderror

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Cancels [scope] when the associated [androidx.lifecycle.LifecycleOwner] is destroyed,
 * then removes itself from the [androidx.lifecycle.Lifecycle].
 */
internal class ScopeCancelObserver(private val scope: CoroutineScope) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        scope.cancel()
        // Unregistering drops the lifecycle's reference to this observer and its scope.
        owner.lifecycle.removeObserver(this)
    }
}

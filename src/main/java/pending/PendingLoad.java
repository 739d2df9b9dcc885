/*
 * Immutable holder pairing a coroutine Deferred with an int priority and a retryable flag; the
 * constructor sets all three once and nothing changes them.
 */
package pending;

import kotlinx.coroutines.Deferred;

import org.jetbrains.annotations.NotNull;

public final class PendingLoad {

    @NotNull
    public final Deferred deferred;
    public final int priority;
    public final boolean retryable;

    public PendingLoad(@NotNull Deferred deferred, int priority, boolean retryable) {
        this.deferred = deferred;
        this.priority = priority;
        this.retryable = retryable;
    }

}

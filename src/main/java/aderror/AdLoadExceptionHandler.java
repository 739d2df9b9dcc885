/*
 * Coroutine exception handler for ad loading. When a coroutine whose context holds this element
 * fails with an uncaught error, the error is logged at error level through MvLog and then passed
 * to the onError callback, wrapped in an AdError with a fixed message.
 */
package aderror;

import com.evvirex.sdk.error.AdError;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.NotNull;

public final class AdLoadExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    @NotNull
    public final Function1 onError;

    public AdLoadExceptionHandler(@NotNull Function1<? super AdError, ?> onError) {
        this(CoroutineExceptionHandler.Key, onError);
    }

    public AdLoadExceptionHandler(CoroutineExceptionHandler.Key key, @NotNull Function1 onError) {
        // kotlinx finds a handler in a context by its key, so the key given here decides whether
        // coroutines ever reach this handler.
        super(key);
        this.onError = onError;
    }

    public final void handleException(@NotNull CoroutineContext context, @NotNull Throwable error) {
        // Logging happens before the callback, so the failure is recorded even if onError throws.
        MvLog.error(error, new AdLoadFailureMessage(error));
        this.onError.invoke(new AdError("Failed to load ad", error));
    }
}

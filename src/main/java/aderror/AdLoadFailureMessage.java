/*
 * Lazy message supplier for MvLog, so the text is built only when invoke runs.
 */
package aderror;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class AdLoadFailureMessage implements Function0 {

    @NotNull
    public final Throwable error;

    public AdLoadFailureMessage(@NotNull Throwable error) {
        this.error = error;
    }

    @NotNull
    public final String failureMessage() {
        // A Throwable with no message gives the prefix followed by the text "null".
        return "Ad load failed: " + this.error.getMessage();
    }

    @Override
    public Object invoke() {
        return this.failureMessage();
    }
}

/*
 * Level-gated wrapper over android.util.Log with the fixed tag MVSDK. Each method takes a
 * Function0, so the message text is built only when the current level passes that method's check.
 */
package aderror;

import android.util.Log;

import com.evvirex.sdk.LogLevel;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public abstract class MvLog {

    /**
     * Volatile, so a level set on one thread is seen by logging calls on other threads; logging
     * starts at NONE.
     */
    public static volatile LogLevel level = LogLevel.NONE;

    public static final void verbose(@NotNull Function0 message) {
        // A call logs when level's enum position is at or after the method's own level, so the
        // declaration order of LogLevel decides which messages pass.
        if (level.compareTo(LogLevel.VERBOSE) >= 0) {
            // The supplier must return a String, otherwise the cast throws.
            Log.v("MVSDK", (String)message.invoke());
        }

    }

    public static final void debug(@NotNull Function0 message) {
        if (level.compareTo(LogLevel.DEBUG) >= 0) {
            Log.d("MVSDK", (String)message.invoke());
        }

    }

    public static final void warning(@NotNull Function0 message) {
        if (level.compareTo(LogLevel.WARNING) >= 0) {
            Log.w("MVSDK", (String)message.invoke());
        }

    }

    public static final void error(@NotNull Function0 message) {
        if (level.compareTo(LogLevel.ERROR) >= 0) {
            Log.e("MVSDK", (String) message.invoke());
        }

    }

    public static final void error(@NotNull Throwable error, @NotNull Function0 message) {
        if (level.compareTo(LogLevel.ERROR) >= 0) {
            Log.e("MVSDK", (String) message.invoke(), error);
        }

    }
}

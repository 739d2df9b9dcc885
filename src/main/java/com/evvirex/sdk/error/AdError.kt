/*
 * Error reported to publisher callbacks: a human-readable message plus the optional cause.
 */
package com.evvirex.sdk.error

class AdError @JvmOverloads constructor(val message: String, val cause: Throwable? = null) {
    override fun toString(): String = message
}

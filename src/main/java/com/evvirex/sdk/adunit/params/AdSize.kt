/*
 * An ad size in density-independent pixels.
 */
package com.evvirex.sdk.adunit.params

data class AdSize(val width: Int, val height: Int)

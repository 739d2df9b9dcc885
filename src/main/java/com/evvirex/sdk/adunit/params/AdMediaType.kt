/*
 * Media types an ad unit can request; each one becomes one format in the bid request impression.
 */
package com.evvirex.sdk.adunit.params

enum class AdMediaType { UNKNOWN, NATIVE, VIDEO, AUDIO, BANNER }

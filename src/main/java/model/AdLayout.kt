/*
 * Where and how large to render a creative: its size in dp and its page URL.
 */
package model

/**
 * The layout of a creative.
 */
data class AdLayout(val width: Int, val height: Int, val url: String)

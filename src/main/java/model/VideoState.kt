/*
 * Playback milestones of an ad.
 */
package model

/**
 * Playback state reported by a [rendering.PlaybackEvent].
 */
enum class VideoState { COMPLETE, SKIP }

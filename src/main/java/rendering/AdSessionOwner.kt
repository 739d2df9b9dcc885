/*
 * Marks the object that owns an ad container; the container and its ad view keep a reference to
 * it so they can reach the session (for example its measurement).
 */
package rendering

/**
 * The owner of an ad container, normally an [AdSession].
 */
interface AdSessionOwner

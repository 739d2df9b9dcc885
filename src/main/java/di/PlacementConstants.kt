/*
 * Fixed OpenRTB enumeration values advertised in every impression: supported video MIME types,
 * video protocols (VAST 2.0-4.0 incl. wrappers), APIs (MRAID 1-3, OMID 1) and playback methods.
 */
package di

object PlacementConstants {
    val videoMimes: List<String> = listOf("video/mp4", "video/3gpp", "video/webm")

    /** 2 VAST 2.0, 3 VAST 3.0, 5 VAST 2.0 wrapper, 6 VAST 3.0 wrapper, 7 VAST 4.0, 8 VAST 4.0 wrapper. */
    val videoProtocols: List<Int> = listOf(2, 3, 5, 6, 7, 8)

    /** 7 OMID-1. */
    val videoApis: List<Int> = listOf(7)

    /** 2 page load, sound off; 6 entering viewport, sound off. */
    val videoPlaybackMethods: List<Int> = listOf(2, 6)

    /** 3 MRAID-1, 5 MRAID-2, 6 MRAID-3, 7 OMID-1. */
    val bannerApis: List<Int> = listOf(3, 5, 6, 7)
}

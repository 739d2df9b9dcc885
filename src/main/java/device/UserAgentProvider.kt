/*
 * Supplies the user agent string sent in bid requests.
 */
package device

fun interface UserAgentProvider {
    fun userAgent(): String
}

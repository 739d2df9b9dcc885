/*
 * HTTP methods used by the SDK.
 */
package http

enum class HttpMethod { GET, POST }

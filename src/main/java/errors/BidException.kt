/*
 * Raised when a bid response cannot be parsed.
 */
package errors

class BidException(message: String, cause: Throwable? = null) : Exception(message, cause)

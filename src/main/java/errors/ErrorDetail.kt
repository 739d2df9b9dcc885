/*
 * Carries an ad server load failure message as an exception.
 */
package errors

class ErrorDetail(message: String?) : Exception(message)

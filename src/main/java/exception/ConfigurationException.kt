/*
 * Raised when the SDK configuration is missing, unreadable or incomplete.
 */
package exception

class ConfigurationException(message: String) : Exception(message)

/*
 * Tells whether the app holds a given Android permission.
 */
package config

fun interface PermissionChecker {
    fun hasPermission(permission: String): Boolean
}

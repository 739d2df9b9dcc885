/*
 * Access to the app context and the configuration endpoint, read by implementations from the app
 * manifest meta-data "com.evvirex.sdk.CONFIG_URL".
 */
package config

import android.content.Context

interface ConfigStore {
    val context: Context
    val configUrl: String?
}

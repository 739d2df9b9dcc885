/*
 * Fetches an ad configuration by id from ConfigService and throws ConfigurationException when its
 * sellerId is empty. Callers therefore only ever receive a config with a seller, and errors thrown
 * by the service pass through unchanged.
 */
package config

import aderror.MvLog
import exception.ConfigurationException

class ConfigFetcher(private val service: ConfigService) {

    suspend fun fetchConfig(configId: String): AdConfig {
        MvLog.debug { "Configuration request started" }
        val config = service.fetch(configId)
        MvLog.verbose { "Received configuration: $config" }

        if (config.sellerId.isEmpty()) {
            throw ConfigurationException("SDK initialization failed: no sellerId in configuration")
        }

        return config
    }
}

/*
 * Builds full ad unit paths by appending an ad unit code to a base network path.
 */
package config

class AdUnitPaths(val base: String) {
    fun build(code: String): String = base.trimEnd('/') + "/" + code

    companion object {
        @JvmStatic fun pathBuilder(config: AdConfig) = AdUnitPaths(config.adUnit)
        @JvmStatic fun resolve(adUnit: String) = AdUnitPaths(adUnit)
        @JvmStatic fun fromConfig(config: AdConfig): String = config.adUnit
    }
}

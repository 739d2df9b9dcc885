/*
 * Site information sent in the bid request's site object: domain, page and locale.
 */
package config

interface AdSettings {
    val domain: String
    val page: String
    val locale: String
}

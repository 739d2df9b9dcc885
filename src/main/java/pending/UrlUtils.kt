/*
 * Builds beacon and sk URLs and checks base URLs. buildBeaconUrl merges fixed, custom and extra
 * parameters, sorts them by key and renders each one through toQueryParam, which reduces keys to
 * printable ASCII and percent-encodes values.
 */
package pending

import java.math.BigDecimal
import java.math.MathContext
import java.net.URI
import java.text.Normalizer
import java.util.Locale

object UrlUtils {

    private val allowedPunct = ".-_~:/?!$'()*,;@"

    fun buildBeaconUrl(
        mitUrl: String,
        bidSource: BidSource,
        impKey: String,
        sk: String,
        payload: BeaconPayload,
    ): String {
        val bid = payload.bidInfos[bidSource]

        // Insertion order is irrelevant because entries are sorted later; cpm is the exact double
        // rounded to six significant digits with trailing zeros stripped, so 2.50 becomes 2.5 and
        // 0.0 becomes 0.
        val params = linkedMapOf(
            "impkey" to impKey,
            "sk" to sk,
            "pt" to bidSource.tag,
            "bidder" to (bid?.bidder ?: ""),
            "cpm" to BigDecimal(bid?.bidPrice ?: 0.0)
                .round(MathContext(6))
                .stripTrailingZeros()
                .toPlainString(),
            "adId" to (bid?.adId ?: ""),
        )

        // Fixed parameters take precedence over custom and extra ones.
        (payload.customParams + payload.extraParams).forEach { (k, v) ->
            if (k !in params) params[k] = v
        }

        val query = params.entries
            .sortedBy { it.key }
            .joinToString("&", transform = ::entryToParam)

        return "$mitUrl?$query"
    }

    /**
     * A parse failure yields false, and a URI with no host also fails.
     */
    fun isHttpUrl(baseUrl: String): Boolean = runCatching {
        val url = URI(baseUrl)
        val scheme = url.scheme?.lowercase(Locale.ROOT)
        val host = url.host

        (scheme == "http" || scheme == "https") && !host.isNullOrEmpty()
    }.getOrDefault(false)

    /**
     * Keeps only the scheme, the host and an explicit port (URI reports -1 when there is none),
     * and drops the path, query and user info.
     */
    fun buildSkUrl(mitUrl: String, adUnit: String): String? {
        val uri = runCatching { URI(mitUrl) }.getOrNull() ?: return null
        val scheme = uri.scheme ?: return null
        val host = uri.host ?: return null
        val portSuffix = if (uri.port >= 0) ":${uri.port}" else ""
        val encodedAdUnit = percentEncode(adUnit)

        return "$scheme://$host$portSuffix/sk?domain=$encodedAdUnit"
    }

    fun entryToParam(entry: Map.Entry<String, String>): CharSequence =
        toQueryParam(entry.key, entry.value)

    fun unicodeWhitespaceNormalize(string: String): String {
        // Decompose characters so combining marks can be dropped; keep printable ASCII except '#'.
        val normalized = Normalizer.normalize(string, Normalizer.Form.NFD)

        val builder = StringBuilder()

        for (char in normalized) {
            if (char.isWhitespace()) continue

            // U+0300 to U+036F are the combining marks that NFD splits off, so an accented e keeps
            // only its base letter.
            if (char.code < 0x0300
                || char.code >= 0x0370
            ) {
                if (char.code >= ' '.code && char.code <= '~'.code) {
                    if (char != '#') {
                        builder.append(char)
                    }
                }
            }
        }

        return builder.toString()
    }

    // The sk value is passed through unencoded.
    fun toQueryParam(key: String, value: String): String =
        if (key == "sk") {
            "sk=$value"
        } else {
            "${unicodeWhitespaceNormalize(key)}=${percentEncode(value)}"
        }

    fun percentEncode(str: String): String {
        val sb = StringBuilder()
        val prepared = unicodeWhitespaceNormalize(str)

        for (ch in prepared) {
            // After normalization only printable ASCII remains, so only punctuation such as & or =
            // gets encoded, as %26 and %3D.
            if (ch.isLetterOrDigit() || ch in allowedPunct) {
                sb.append(ch)
            } else {
                val utf8Bytes = ch.toString().toByteArray(Charsets.UTF_8)
                utf8Bytes.forEach { byte ->
                    sb.append("%%%02X".format(byte))
                }
            }
        }

        return sb.toString()
    }
}

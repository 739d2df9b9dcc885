/*
 * A view drawn over an ad that measurement should not count as hiding it, with its purpose and a
 * short description.
 */
package rendering

import android.view.View

/**
 * A friendly obstruction over an ad.
 */
data class FriendlyObstruction(
    val view: View,
    val purpose: FriendlyObstructionPurpose,
    val description: String?,
)

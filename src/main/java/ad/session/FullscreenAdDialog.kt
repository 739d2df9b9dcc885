/*
 * Base of the fullscreen ad dialogs: a full screen, untitled, non-cancelable dialog whose content
 * is a FrameLayout holding a "Close" button in the top-end corner (sessions insert the ad under
 * it). Clicking the button calls onClose. The button is the dialog's first friendly obstruction;
 * handlers registered later receive any obstruction the dialog adds after that.
 */
package ad.session

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import model.AdPlacement
import rendering.FriendlyObstruction
import rendering.FriendlyObstructionPurpose

/**
 * A full screen dialog presenting an ad with a close button.
 *
 * @param activity         the host activity
 * @param adUnit           the placement being shown
 * @param onClose          called when the close button is clicked
 * @param closeableAtStart whether the close button is visible from the start
 */
abstract class FullscreenAdDialog(
    activity: Activity,
    val adUnit: AdPlacement,
    onClose: () -> Unit,
    closeableAtStart: Boolean,
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    /** The dialog's views: the content frame and the close button on top of it. */
    class Container(val contentView: View, val closeButton: View)

    /** The dialog's views. */
    val container: Container

    private val obstructionList = mutableListOf<FriendlyObstruction>()

    private val obstructionHandlers = mutableListOf<(FriendlyObstruction) -> Unit>()

    /** The friendly obstructions the dialog has added so far (a live view). */
    val obstructions: List<FriendlyObstruction>
        get() = obstructionList

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        val content = FrameLayout(context)
        val closeButton = Button(context).apply {
            text = "Close"
            visibility = if (closeableAtStart) View.VISIBLE else View.GONE
            setOnClickListener { onClose() }
        }
        content.addView(
            closeButton,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END
            )
        )
        setContentView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container = Container(content, closeButton)
        addObstruction(FriendlyObstruction(closeButton, FriendlyObstructionPurpose.CLOSE_AD, "Close button"))
    }

    /** Registers [handler] for obstructions the dialog adds from now on. */
    fun addFriendlyObstructionHandler(handler: (FriendlyObstruction) -> Unit) {
        obstructionHandlers += handler
    }

    /** Adds an obstruction and reports it to the registered handlers. */
    protected fun addObstruction(obstruction: FriendlyObstruction) {
        obstructionList += obstruction
        obstructionHandlers.toList().forEach { it(obstruction) }
    }
}

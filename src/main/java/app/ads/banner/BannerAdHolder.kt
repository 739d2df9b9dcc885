/*
 * A banner built from a resolved creative rather than a loaded GAM view. It wraps a private
 * session over the settings' container: the session starts the container when the holder is
 * created, reports events to the listener set through setSessionListener, and closes on the
 * creative's CloseEvent (removing the container from its parent and reporting it closed). Size
 * comes from the creative layout; pause, resume and destroy are forwarded to the session.
 */
package app.ads.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import ad.session.AbstractAdSession
import aderror.MvLog
import kotlinx.coroutines.CoroutineScope
import model.ConsentState
import pending.ImpressionTracker
import rendering.AdEvent
import rendering.AdSettings
import rendering.CloseEvent
import session.SessionListener

/**
 * A [BannerAd] rendered in an [AdSettings] container.
 *
 * @param settings    the container
 * @param consent     the resolved creative
 * @param scope       the ad lifetime scope
 * @param adUnitId    the ad unit id
 * @param primaryId   the first ad identifier, if any
 * @param secondaryId the second ad identifier, if any
 * @param tracker     the impression tracker, if any
 */
class BannerAdHolder(
    settings: AdSettings,
    consent: ConsentState,
    scope: CoroutineScope,
    adUnitId: String,
    primaryId: String?,
    secondaryId: String?,
    tracker: ImpressionTracker?,
) : BannerAd {

    private val session = BannerSession(settings, consent, scope, adUnitId, primaryId, secondaryId, tracker)

    override val container: View = settings.getContainer()

    override val width: Int = consent.layout.width

    override val height: Int = consent.layout.height

    init {
        session.present()
    }

    override fun setSessionListener(listener: SessionListener) = session.setListener(listener)

    override fun pause() = session.pause()

    override fun onResume() = session.onResume()

    override fun destroy() = session.destroy()

    /** The inline session behind the banner. */
    private class BannerSession(
        settings: AdSettings, consent: ConsentState, scope: CoroutineScope, adUnitId: String,
        primaryId: String?, secondaryId: String?, tracker: ImpressionTracker?,
    ) : AbstractAdSession(settings, consent, scope, adUnitId, primaryId, secondaryId, tracker) {

        private var listener: SessionListener? = null

        override fun setListener(listener: SessionListener) {
            this.listener = listener
        }

        /** Starts the container, once. */
        fun present() {
            if (tryPresent("BannerAdHolder")) return
            container.start()
        }

        /** A banner is already in the layout; showing it just makes sure it is started. */
        override fun show(activity: Activity) = present()

        /** Takes the container out of its parent. */
        override fun dismiss() {
            val view = container.getContainer()
            (view.parent as? ViewGroup)?.removeView(view)
        }

        override fun onEvent(event: AdEvent) {
            if (event == CloseEvent) {
                close()
                return
            }
            MvLog.debug { "BannerAdHolder event: $event" }
            eventTracker.dispatch(event, listener)
        }

        override fun pause() = container.pause()

        override fun onResume() = container.resume()
    }
}

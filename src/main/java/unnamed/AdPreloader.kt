/*
 * Shows a clickable full-screen spinner over an Activity and reports one result code to the
 * listener when the overlay ends. All view work and the timeout run through a handler on the main
 * looper, so start, the ad callbacks and the timer never run at the same time. The overlay field
 * is the state they share, and finish acts only while it is set.
 */
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The loading overlay shown over the Activity while a full-screen ad is loaded to be shown.
 * It ends when the ad is done ([onAdFinished], result 1), failed ([onAdFailed], result 2)
 * or when it waited [TIMEOUT_MS] (result 0).
 */
class AdPreloader private constructor(private val activity: Activity) {

    interface PreloadListener {
        fun onResult(code: Int, error: Described?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: PreloadListener? = null
    private var overlay: FrameLayout? = null
    private val timeout = Runnable { finish(RESULT_TIMEOUT, null) }

    fun setListener(listener: PreloadListener) {
        this.listener = listener
    }

    fun start() {
        // start does nothing when an overlay is already up or the Activity is finishing or
        // destroyed. In that case no timeout is armed, and later callbacks report nothing.
        handler.post {
            if (overlay != null || activity.isFinishing || activity.isDestroyed) return@post
            val view = FrameLayout(activity)
            // Clickable, so touches stop at the overlay instead of reaching the views under it.
            view.isClickable = true
            view.addView(ProgressBar(activity), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            activity.addContentView(view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            overlay = view
            // The timeout is armed only after the overlay exists. For example, an ad that finishes
            // after 3 s cancels the timeout and reports 1, while 15 s without any callback reports
            // 0.
            handler.postDelayed(timeout, TIMEOUT_MS)
        }
    }

    fun onAdFinished() = handler.post { finish(RESULT_DONE, null) }

    fun onAdFailed(error: Described) = handler.post { finish(RESULT_FAILED, error) }

    private fun finish(code: Int, error: Described?) {
        // Without an overlay (never started, or already finished) the call just returns, so a late
        // ad callback that arrives after the timeout does not report a second result.
        val view = overlay ?: return
        handler.removeCallbacks(timeout)
        (view.parent as? ViewGroup)?.removeView(view)
        // Cleared before the listener runs, so the listener may call start again to put up a new
        // overlay.
        overlay = null
        listener?.onResult(code, error)
    }

    companion object {
        private const val TIMEOUT_MS = 15_000L
        private const val RESULT_TIMEOUT = 0
        private const val RESULT_DONE = 1
        private const val RESULT_FAILED = 2

        fun create(activity: Activity): AdPreloader = AdPreloader(activity)
    }
}

/*
 * Posts work to a lazily made main-looper Handler, and sends background work to TaskExecutor.
 */
package unnamed

import android.os.Handler
import android.os.Looper

/** Main-looper posting for the bridge; [execute] hands network work to the background pool. */
object MainThreadRunner {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun post(task: Runnable) {
        handler.post(task)
    }

    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long) {
        handler.postDelayed(task, delayMillis)
    }

    /** Runs [task] on the main thread: at once when already there, else posted. */
    @JvmStatic
    fun runOnUiThread(task: Runnable) {
        // Runs synchronously on the main thread, so the task can run ahead of tasks posted
        // earlier.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else handler.post(task)
    }

    /** Runs [task] off the main thread (the prefetcher's network requests). */
    @JvmStatic
    fun execute(task: Runnable) {
        TaskExecutor.execute(task)
    }
}

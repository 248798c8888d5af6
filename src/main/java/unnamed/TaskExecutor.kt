/*
 * Sends work to one of two places: a fixed pool of two background threads, or the main thread
 * through MainThreadRunner. Callers on any thread can hand work to either side.
 */
package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Background work on a small shared pool; main-thread work through [MainThreadRunner]. */
object TaskExecutor {
    /**
     * Two threads share an unbounded queue, so a third task waits for a free thread. The threads
     * are daemons, so they never keep the process alive.
     */
    private val background: ExecutorService = Executors.newFixedThreadPool(2) { runnable ->
        Thread(runnable, "ad-task").apply { isDaemon = true }
    }

    /** Runs [task] off the main thread. */
    @JvmStatic
    fun execute(task: Runnable) {
        background.execute(task)
    }

    /** Runs [task] on the main thread: at once when already there, else posted. */
    @JvmStatic
    fun runOnMainThread(task: Runnable) = MainThreadRunner.runOnUiThread(task)

    /** Runs [task] on the main thread after [delayMillis]. */
    @JvmStatic
    fun postDelayed(task: () -> Unit, delayMillis: Long) = MainThreadRunner.postDelayed(task, delayMillis)
}

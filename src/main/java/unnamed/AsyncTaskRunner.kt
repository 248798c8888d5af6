/*
 * Runs a task on TaskExecutor and tracks whether it was submitted and whether it is running or
 * finished. FINISHED is set in a finally block, so it is set even when the task throws.
 */
package unnamed

class AsyncTaskRunner(private val call: AdLog) : TaskRunner {
    private var executed = false

    override val isExecuted: Boolean
        get() = executed

    override fun getTaskState(): TaskState? {
        return taskState
    }

    @Volatile private var taskState: TaskState? = null

    override fun execute(task: java.lang.Runnable) {
        executed = true
        taskState = TaskState.RUNNING
        TaskExecutor.execute { try { task.run() } finally { taskState = TaskState.FINISHED } }
    }
}

package unnamed

class AsyncTaskRunner(private val call: AdLog) : TaskRunner {
    private var executed = false

    override val isExecuted: Boolean
        get() = executed

    override fun getTaskState(): TaskState? {
        return taskState
    }

    private var taskState: TaskState? = null

    override fun execute(task: java.lang.Runnable) {
        executed = true
        TaskExecutor.execute(task)
    }
}

/*
 * A contract for running one task once and telling whether that has happened and where the task
 * stands. getTaskState may return null.
 */
package unnamed

/** Something that runs a task once and tells whether it has. */
interface TaskRunner {
    val isExecuted: Boolean

    fun getTaskState(): TaskState?

    fun execute(task: Runnable)
}

/** Where a runner's task is. */
enum class TaskState { RUNNING, FINISHED }

/*
 * Callback interface for task lifecycle changes, called per task and once when all tasks are done.
 */
package unnamed;

public interface TaskListener {
    void onTaskStart(Task task);

    void onTaskStop(Task task);

    void onTaskAdd(Task task);

    /**
     * The byUser flag lets the listener tell user-triggered updates apart from others.
     */
    void onTaskUpdate(Task task, boolean byUser);

    void onTaskRemove(Task task);

    void onAllDone();

    void onTaskFail(Task task);

    void onTaskComplete(Task task);
}

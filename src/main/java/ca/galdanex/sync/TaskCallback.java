package ca.galdanex.sync;

/**
 * Hooks for reporting a task's completion and its outcome.
 */
public interface TaskCallback
{
    void onComplete();

    void onSuccess();

    void onError();
}

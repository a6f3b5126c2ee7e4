package ca.galdanex.sync;

/**
 * Hooks for reporting a task's start and its outcome.
 */
public interface TaskCallback
{
    void onStart();

    void onSuccess();

    void onError();
}

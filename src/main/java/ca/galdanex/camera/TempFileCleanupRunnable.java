/*
 * Delayed job that starts a background CleanupTask; FileOpenAction posts it ten seconds after
 * opening a file.
 */
package ca.galdanex.camera;

import ca.galdanex.sync.CleanupTask;

class TempFileCleanupRunnable implements Runnable
{

    final FileOpenAction fileOpenAction;

    TempFileCleanupRunnable(FileOpenAction paramFileOpenAction)
    {
        fileOpenAction = paramFileOpenAction;
    }

    @Override
    public void run()
    {
        new CleanupTask().execute(new Void[0]);
    }
}

/*
 * Wraps a Runnable as a TimerTask whose run and cancel both synchronize on one lock, so once
 * cancel returns the action cannot start, and a run already under way finishes before cancel
 * returns.
 */
package ch.bruker.util;

import java.util.TimerTask;

public class CancelableTimerTask extends TimerTask
{
    private final Runnable runnable;
    private final Object lockObject;
    private boolean canceled = false;

    public CancelableTimerTask(Runnable runnable)
    {
        this.runnable = runnable;
        this.lockObject = this;
    }

    public CancelableTimerTask(Runnable runnable, Object lockObject)
    {
        this.runnable = runnable;
        if(lockObject != null)
            this.lockObject = lockObject;
        else
            this.lockObject = this;
    }

    @Override
    public void run()
    {
        synchronized(lockObject)
        {
            if(canceled)
                return;

            runnable.run();
        }
    }

    @Override
    public boolean cancel()
    {
        synchronized(lockObject)
        {
            boolean success = super.cancel();
            // Set even when super.cancel() returns false, so any later run still skips the action.
            canceled = true;
            return success;
        }
    }
}

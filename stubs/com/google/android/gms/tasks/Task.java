// Stand-in for Google Sign-In (the device's Play services app and Google's sign-in are not here):
// the members GoogleSignInHelper calls.
package com.google.android.gms.tasks;

/** A finished task: its result, or the exception that ended it. */
public class Task<T>
{
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception)
    {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X
    {
        if (exception == null)
            return result;
        if (exceptionType.isInstance(exception))
            throw exceptionType.cast(exception);
        throw new IllegalStateException(exception);
    }
}

/*
 * Wraps remote calls in two strategies. invokeAndRetry repeats a call after a RemoteException,
 * with a fixed pause between attempts. invokeAndCheck runs the call on a daemon thread and polls a
 * check, giving up after too many failed checks in a row. The interfaces let callers pass lambdas
 * that throw RemoteException plus one checked type E. In invokeAndRetry the Class arguments only
 * fix the generic types, while invokeAndCheck uses exceptionClass to rethrow E unchanged.
 */
package at.jku.ssw.mevss.cerberus.ci.shared;

import java.rmi.RemoteException;

public class ManagedCall {

    public interface ProcedureCall<E extends Exception> {

        void execute() throws RemoteException, E;
    }

    public interface FunctionCall<R, E extends Exception> {

        R execute() throws RemoteException, E;
    }

    public static <E extends Exception> void invokeAndRetry(Class<E> exceptionClass, ProcedureCall<E> function,
            long retryInterval, int retries) throws E, RemoteException, InterruptedException {
        // The procedure is adapted to a function returning null, so both forms share one retry
        // loop.
        invokeAndRetry(Void.class, exceptionClass, () -> {
            function.execute();
            return null;
        }, retryInterval, retries);
    }

    public static <R, E extends Exception> R invokeAndRetry(Class<R> resultClass, Class<E> exceptionClass,
            FunctionCall<R, E> function, long retryInterval, int retries)
            throws E, RemoteException, InterruptedException {
        int count = 0;
        while (true) {
            try {
                return function.execute();
            } catch (RemoteException re) {
                // count tracks failures. With retries 2, the call runs up to three times with
                // retryInterval ms sleeps between attempts, and the third RemoteException is
                // rethrown. Other exceptions propagate at once without a retry.
                if (count++ >= retries) {
                    throw re;
                }

                Thread.sleep(retryInterval);
            }
        }
    }

    /**
     * Shared between the worker thread and the caller. done is set in a finally block, so it
     * becomes true whether the call returned or threw.
     */
    private static class ResultContainer<R, E extends Exception> {

        public boolean done;
        public R value;
        public Throwable exception;
    }

    public static <R, E extends Exception> R invokeAndCheck(Class<R> resultClass, Class<E> exceptionClass,
            FunctionCall<R, E> function, FunctionCall<Boolean, E> check, long interval, int checks)
            throws E, RemoteException, InterruptedException {
        ResultContainer<R, E> result = new ResultContainer<>();

        Thread thread = new Thread(() -> {
            try {
                result.value = function.execute();
            } catch (Throwable exception) {
                result.exception = exception;
            } finally {
                result.done = true;
            }
        });

        thread.setDaemon(true);
        thread.start();
        int fails = 0;

        // Each round runs the check, then waits up to interval / checks ms for the worker. A true
        // check resets fails, so the timeout fires only after checks consecutive false checks. For
        // example, with interval 10000 and checks 5, five failing checks 2000 ms apart end in
        // RemoteException "Timeout". With checks 0, the timeout fires at once unless the call has
        // already finished.
        while (!result.done) {
            if (fails >= checks) {
                throw new RemoteException("Timeout");
            } else if (check(check)) {
                fails = 0;
            } else {
                fails++;
            }

            thread.join(interval / checks);
        }

        // E is rethrown as is. A RemoteException is wrapped in a new one that keeps the message
        // and cause, and anything else is wrapped in a RuntimeException.
        if (result.exception == null) {
            return result.value;
        } else if (exceptionClass.isInstance(result.exception)) {
            throw (E) result.exception;
        } else if (result.exception instanceof RemoteException) {
            throw new RemoteException(result.exception.getMessage(), result.exception);
        } else {
            throw new RuntimeException(result.exception);
        }
    }

    /**
     * Any throwable from the check, including RemoteException, counts as a failed check.
     */
    private static <E extends Exception> Boolean check(FunctionCall<Boolean, E> check) {
        try {
            return check.execute();
        } catch (Throwable t) {
            return false;
        }
    }
}

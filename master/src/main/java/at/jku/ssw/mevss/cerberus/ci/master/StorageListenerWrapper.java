/*
 * Turns storage events about builds into calls on a remote project listener. Each of added,
 * changed and removed only queues a task on the notifier and returns at once, so the storage
 * caller does not wait for the remote call. The queued task builds a BuildID from the id and the
 * environment's os, arch and length fields, then forwards it. A RemoteException from the listener
 * goes to the handler given at construction instead of being thrown.
 */
package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;
import at.jku.ssw.mevss.cerberus.ci.master.storage.StorageListener;

import java.rmi.RemoteException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StorageListenerWrapper implements StorageListener {
    private final RemoteProject.Listener inner;
    private final Thread.UncaughtExceptionHandler handler;
    // one thread at a time, so that the notifications reach the listener in order
    private final Executor notifier = new ThreadPoolExecutor(0, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());

    public StorageListenerWrapper(RemoteProject.Listener inner, Thread.UncaughtExceptionHandler handler) {
        this.inner = inner;
        this.handler = handler;
    }

    @Override
    public void added(long id, BuildEnvironment env) {
        notifier.execute(() -> added0(id, env));
    }

    private void added0(long id, BuildEnvironment env) {
        try {
            BuildID identifier = new BuildID(id, env.os, env.arch, env.length);
            inner.buildCreated(identifier);
        } catch (RemoteException e) {
            // This runs on the notifier thread, so the handler receives that thread and not the
            // one that reported the storage event.
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }

    @Override
    public void changed(long id, BuildEnvironment env) {
        notifier.execute(() -> changed0(id, env));
    }

    private void changed0(long id, BuildEnvironment env) {
        try {
            BuildID identifier = new BuildID(id, env.os, env.arch, env.length);
            inner.buildChanged(identifier);
        } catch (RemoteException e) {
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }

    @Override
    public void removed(long id, BuildEnvironment env) {
        notifier.execute(() -> removed0(id, env));
    }

    private void removed0(long id, BuildEnvironment env) {
        try {
            BuildID identifier = new BuildID(id, env.os, env.arch, env.length);
            inner.buildRemoved(identifier);
        } catch (RemoteException e) {
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }
}

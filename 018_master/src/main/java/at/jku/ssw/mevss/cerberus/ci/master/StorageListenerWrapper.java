package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;
import at.jku.ssw.mevss.cerberus.ci.master.storage.StorageListener;

import java.rmi.RemoteException;

public class StorageListenerWrapper implements StorageListener {
    private final RemoteProject.Listener inner;
    private final Thread.UncaughtExceptionHandler handler;

    public StorageListenerWrapper(RemoteProject.Listener inner, Thread.UncaughtExceptionHandler handler) {
        this.inner = inner;
        this.handler = handler;
    }

    @Override
    public void added(long id, BuildEnvironment env) {
        new Thread(() -> added0(id, env)).start();
    }

    private void added0(long id, BuildEnvironment env) {
        try {
            BuildID identifier = new BuildID(id, env.os, env.arch, env.length);
            inner.buildCreated(identifier);
        } catch (RemoteException e) {
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }

    @Override
    public void changed(long id, BuildEnvironment env) {
        new Thread(() -> changed0(id, env)).start();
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
        new Thread(() -> removed0(id, env)).start();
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

/*
 * Keeps an ordered set of keys on the client and loads the value for each key lazily on one
 * background daemon thread, so the remote load never runs while the lock is held. Subclasses
 * register keys with add, drop a cached value with change and delete a key with remove. getValue
 * queues a key and blocks until the worker has stored a value for it, while tryGetValue only reads
 * the cache. One monitor guards all state, and its notifyAll wakes both the worker and waiting
 * readers after each change.
 */
package at.jku.ssw.mevss.cerberus.ci.client.data;

import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SafeRemoteMap<K, V> implements AutoCloseable {
	
	/**
	 * Monitor for keys, values and queue; the worker and blocked getValue callers both wait on it.
	 */
	private final Object lock = new Object();
	
	private final List<K> keys = new ArrayList<>();
	private final Map<K, V> values = new HashMap<>();
	/**
	 * Several readers asking for the same key can queue it more than once; the worker skips a key
	 * whose value is already stored.
	 */
	private final List<K> queue = new LinkedList<>(); 
	private final List<Listener<K>> listeners = Collections.synchronizedList(new CopyOnWriteArrayList<>()); 
	
	private final Class<K> clazz;
	protected final Thread.UncaughtExceptionHandler handler;
	private final Thread worker;
	
	public SafeRemoteMap(Class<K> clazz, Thread.UncaughtExceptionHandler handler) {
		this.clazz = clazz;
		this.handler = handler;
		
		worker = new Thread(this::run, "SafeDataRemoteAccess Worker");
		worker.setDaemon(true);
		worker.start();
	}
	
	@Override
	public void close() throws Exception {
		// Interrupting first makes tryGetValue return null and ends the getValue loop; notifyAll
		// then wakes every reader still waiting so it can return.
		worker.interrupt();
		synchronized (lock) {
			listeners.forEach(l -> l.closed());
			lock.notifyAll();
		}
		worker.join();
	}
	
	public void addListener(Listener<K> l) {
		if (l != null) listeners.add(l);
	}
	
	public void removeListener(Listener<K> l) {
		if (l != null) listeners.remove(l);
	}
	
	public int getCount() {
		synchronized (lock) {
			return keys.size();
		}
	}
	
	public K getKey(int index) {
		synchronized (lock) {
			return keys.get(index);
		}
	}
	
	public K[] getKeys() {
		synchronized (lock) {
			return keys.stream().toArray(l -> ArraysUtil.create(clazz, l));
		}
	}
	
	public V getValue(K key) {
		if (key == null) throw new NullPointerException();
		try {
			synchronized (lock) {
				// request the value from the worker and wait until it has been loaded
				for (;;) {
					V value = tryGetValue(key);
					// a failed load is stored as null, a key that was never added is never loaded, and nothing is loaded once closed
					if (value != null || values.containsKey(key) || !keys.contains(key) || worker.isInterrupted()) return value;
					
					queue.add(key);
					lock.notifyAll();
					lock.wait();
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
	
	public V tryGetValue(K key) {
		if (key == null) throw new NullPointerException();
		synchronized (lock) {
			if (worker.isInterrupted()) return null;
			
			return values.get(key);
		}
	}
	
	public int getIndexOf(K key) {
		synchronized (lock) {
			return keys.indexOf(key);
		}
	}

	private void run() {
		assert worker == Thread.currentThread();
		
		while (!worker.isInterrupted()) try {
			runOnce();
		} catch (InterruptedException e) {
			worker.interrupt();
		}
	}
	
	private void runOnce() throws InterruptedException {
		K key = null;
		synchronized (lock) {
			while (queue.isEmpty()) lock.wait(); 
			key = queue.remove(0);
			if (values.containsKey(key)) return;
		}
		
		V value;
		try {
			value = load(key);
		} catch (RemoteException re) {
			handler.uncaughtException(Thread.currentThread(), re);
			value = null;
		}
		
		synchronized (lock) {
			// If the key was removed while loading, the result is dropped and nothing is stored.
			if (keys.contains(key)) {
				values.put(key, value);
				lock.notifyAll();
			}
		}
	}
	
	protected abstract V load(K key) throws RemoteException;
	
	protected void add(K key) {
		synchronized (lock) {
			if (!keys.contains(key)) {
				keys.add(key);
				lock.notifyAll();
				listeners.stream().forEach(l -> l.added(key));
			}
		}
	}
	
	protected void change(K key) {
		synchronized (lock) {
			// With the cached value gone, the next getValue queues the key and loads it again.
			values.remove(key);
			lock.notifyAll();
			listeners.stream().forEach(l -> l.changed(key));
		}
	}
	
	protected void remove(K key) {
		synchronized (lock) {
			keys.remove(key);
			values.remove(key);
			queue.remove(key);
			lock.notifyAll();
			listeners.stream().forEach(l -> l.removed(key));
		}
	}
	
	public interface Listener<K> {
		void added(K key);
		void removed(K key);
		void changed(K key);
		
		void closed();
	}
	
}

/*
 * Callback that receives an exception of type T to handle.
 */
package at.jku.ssw.mevss.cerberus.ci.client;

public interface ThrowableHandler<T extends Exception> {
	public void handle(T e);
}

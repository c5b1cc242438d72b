/*
 * Callback that is handed an exception of a chosen type to deal with.
 */
package at.jku.ssw.mevss.cerberus.ci.client.data;

public interface ThrowableHandler<T extends Exception> {
	public void handle(T t);
}

/*
 * Unchecked exception for repository failures, carrying either a wrapped cause or a plain message.
 */
package at.jku.ssw.mevss.cerberus.ci.master.repository;

public class RepositoryException extends RuntimeException {

	private static final long serialVersionUID = 2430890216588113386L;

	public RepositoryException(Throwable t) {
		super(t);
	}

	public RepositoryException(String message) {
		super(message);
	}

}

package at.jku.ssw.worms.score;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManagerFactory;

/**
 * A factory provider for PersistenceManagerFactories - holds a single shared
 * instance for the "transactions-optional" configuration.
 */
public final class PersistenceManagerFactoryProvider {

	/**
	 * Built once at class load and shared by every caller; a lookup failure surfaces as
	 * ExceptionInInitializerError.
	 */
	private static final PersistenceManagerFactory pmfInstance = JDOHelper
			.getPersistenceManagerFactory("transactions-optional");

	private PersistenceManagerFactoryProvider() {
	}

	public static PersistenceManagerFactory get() {
		return pmfInstance;
	}

}

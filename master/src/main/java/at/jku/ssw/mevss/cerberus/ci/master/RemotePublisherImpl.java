package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemotePublisher;
import at.jku.ssw.mevss.cerberus.ci.shared.rmi.RemoteImpl;

/**
 * Remote reference to a {@link Publisher publisher}.
 * This is a 'thin' wrapper around the actual {@link Publisher publisher} implementation.
 */
public class RemotePublisherImpl extends RemoteImpl<Publisher> implements RemotePublisher {
	public RemotePublisherImpl(Publisher publisher) {
		super(publisher);
	}
	
	/**
	 * A revision whose value is null is reported with build ID 0.
	 */
	@Override
	public BuildID[] getRevisions() {
		return inner.getRevisions()
				.entrySet().stream()
				.map(e -> new BuildID(
						e.getValue() == null ? 0 : e.getValue(),
						e.getKey().os,
						e.getKey().arch,
						e.getKey().length))
				.toArray(l -> new BuildID[l]);
	}

	/**
	 * Splits the BuildID into a build number and an environment before forwarding.
	 */
	@Override
	public Integer update(BuildID id) {
		return inner.update(id.getID(), new BuildEnvironment(id.getOS(), id.getArchitecture(), id.getAddressLength()));
	}	
}

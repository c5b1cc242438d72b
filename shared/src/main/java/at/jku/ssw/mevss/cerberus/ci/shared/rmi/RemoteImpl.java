package at.jku.ssw.mevss.cerberus.ci.shared.rmi;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract superclass for remote services. Subclasses will be exported as
 * remote objects at instantiation. At destruction, they will be
 * unexported.
 *
 * @param <I> the type of the internal implementation
 */
public abstract class RemoteImpl<I> implements Remote, AutoCloseable {
	private static final Logger LOGGER = Logger.getLogger("cerberus.rmi");

	static {
		// Runs once, before this class exports anything, so the RMI properties are in place before
		// the first export.
		try {
			System.setProperty("java.rmi.server.useLocalHostname", Boolean.TRUE.toString());
			// A hostname set from outside wins; only otherwise is one picked from the network
			// interfaces.
			if (System.getProperty("java.rmi.server.hostname") == null) {
				System.setProperty("java.rmi.server.hostname", getHostName());
			}

			// timeouts: lease valid for 6h, others 5m; no response timeout
			System.setProperty("java.rmi.dgc.leaseValue", String.valueOf(Duration.ofHours(6).toMillis()));
			System.setProperty("sun.rmi.transport.connectionTimeout", String.valueOf(Duration.ofMinutes(5).toMillis()));
			System.setProperty("sun.rmi.transport.tcp.handshakeTimeout", String.valueOf(Duration.ofMinutes(5).toMillis()));
			System.setProperty("sun.rmi.transport.tcp.responseTimeout", "0");
			System.setProperty("sun.rmi.dgc.ackTimeout", String.valueOf(Duration.ofMinutes(5).toMillis()));
		} catch (SocketException e) {
			LOGGER.log(Level.SEVERE, "error occoured", e);
		}
	}

	private static String getHostName() throws SocketException {
		List<String> candidates = new ArrayList<>();
		for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (iface.isLoopback() || !iface.isUp()) {
				continue;
			}
			for (InetAddress addr : Collections.list(iface.getInetAddresses())) {
				// getCanonicalHostName falls back to the literal address when reverse lookup
				// fails, so IPv6 literals contain ':' and are filtered out below.
				String candidate = addr.getCanonicalHostName();
				LOGGER.config("host_name_candidate=" + candidate);
				candidates.add(candidate);
			}
		}
		// prefer the longest non-IPv6 name
		String host = candidates.stream().//
				filter(h -> !h.contains(":")).//
				distinct().//
				sorted((h1, h2) -> h2.length() - h1.length()).//
				findFirst().orElse("127.0.0.1");
		LOGGER.config("host_name=" + host);
		return host;
	}

	/**
	 * The object implementing behavior of the remote object to be exported.
	 **/
	protected final I inner;
	private final String name;
	private final int port;

	/**
	 * Creates a new service and exports it without binding it in a registry.
	 *
	 * @param inner the internal implementation
	 */
	protected RemoteImpl(I inner) {
		// A null name skips registry binding, and the port is then unused.
		this(inner, null, 0);
	}

	/**
	 * Creates a new service and exports it to the given name in the registry at the
	 * given port. If unable to export the object, thie constructor will throw a
	 * {@link RuntimeException}.
	 * 
	 * @param inner the internal implementation
	 * @param name  the name of the registry-entry
	 * @param port  the port of the registry
	 */
	protected RemoteImpl(I inner, String name, int port) {
		this.inner = inner;
		this.name = name;
		this.port = port;
		try {
			// The object becomes remotely callable here, before any subclass constructor has
			// assigned its own fields.
			init();
		} catch (RemoteException e) {
			LOGGER.log(Level.SEVERE, "cannot export object to " + name);
			throw new RuntimeException(e);
		}
	}

	private void init() throws RemoteException {
		// Port 0 lets the runtime choose an anonymous port.
		UnicastRemoteObject.exportObject(this, 0);
		if (name != null) {
			try {
				getRegistry(port).bind(name, this);
				LOGGER.info("bound object " + name + " in registry at " + port);
			} catch (AlreadyBoundException e) {
				LOGGER.log(Level.SEVERE, "cannot bind object to " + name);
				// Undoes the export so a failed bind leaves no exported object behind.
				dispose();
				throw new RemoteException(e.getMessage(), e);
			}
		}
	}

	/**
	 * createRegistry works only once per port in this JVM and throws when the port is taken. In
	 * that case a stub for the registry already there is used. A registry created here lives as
	 * long as the JVM.
	 */
	private static Registry getRegistry(int port) throws RemoteException {
		try {
			return LocateRegistry.createRegistry(port);
		} catch (RemoteException e) {
			return LocateRegistry.getRegistry(port);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void close() {
		dispose();
	}

	/**
	 * Unbinds this object and unexports it as a remote object.
	 */
	public void dispose() {
		try {
			if (name != null) {
				LocateRegistry.getRegistry(port).unbind(name);
			}
		} catch (RemoteException | NotBoundException e) {
			LOGGER.log(Level.WARNING, "cannot unbind object from " + name);
		}
		try {
			// Passing true unexports even while remote calls are in progress.
			UnicastRemoteObject.unexportObject(this, true);
		} catch (NoSuchObjectException e) {
			LOGGER.log(Level.WARNING, "cannot unexport object: " + e);
		}
	}
}

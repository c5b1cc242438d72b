/*
 * Command-line client that connects to an RMI registry at the host and port given as the first two
 * arguments, obtains a remote terminal, and forwards each typed line to it. It prints each result
 * until the user enters "exit" or input ends.
 */
package at.jku.ssw.mevss.cerberus.ci.terminal;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteTerminal;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteTerminalProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class Main {

	/**
	 * Remote terminal client for a master or slave registry.
	 */
	public static void main(String[] args) throws IOException, NotBoundException {
		final String host     = args[0];
		final int    port     = Integer.parseInt(args[1]);
		final Registry reg = LocateRegistry.getRegistry(host, port);
		
		RemoteTerminalProvider provider;
		try {
			try {
				// Tries the master binding first and falls back to the slave binding. Any other
				// failure, including the slave lookup also being unbound or the bound object not
				// being a RemoteTerminalProvider, prints the trace and exits with status 1.
				provider = (RemoteTerminalProvider) reg.lookup("CI_Master");
			} catch (NotBoundException e) {
				provider = (RemoteTerminalProvider) reg.lookup("CI_Slave");
			}
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			System.exit(1);
			// The return lets the compiler treat provider as definitely assigned after the catch.
			return;
		}
		final RemoteTerminal terminal = provider.createTerminal();
		
		try (final BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
			final String prompt = host+":"+port+"$ ";
			boolean active = true;
			while (active) {
				System.out.print(prompt);
				
				// readLine returns null at end of input, which ends the loop like "exit". "exit"
				// is compared before trimming, so " exit " is sent as a command.
				String input = in.readLine(); 
				if (input == null || input.equals("exit")) {
					active = false;
				} else {
					// Blank lines reprint the prompt without a remote call.
					if (input.trim().equals("")) continue;
					System.out.println("Executing: "+input);
					String result = terminal.execute(input.trim());
					if (result != null)
						System.out.println(result.trim());
				}
			}
		}
		// Releases the remote terminal after the loop ends normally and the reader is closed.
		terminal.dispose();
	}
}

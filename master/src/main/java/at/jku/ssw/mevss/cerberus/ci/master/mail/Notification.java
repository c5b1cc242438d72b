/*
 * Sends plain-text SMTP mail to users listed in a properties-based address book. One path mails an
 * internal error's stack trace to the admin. The other mails a user a report of problems, grouped
 * and counted per build environment, with the admin in copy; if the user has no address, the
 * report goes to the admin instead. Both paths build the sender from the notification name and the
 * admin's mail domain, and end in the public five-argument send, which logs MessagingException
 * rather than throwing it.
 */
package at.jku.ssw.mevss.cerberus.ci.master.mail;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;
import at.jku.ssw.mevss.cerberus.ci.master.repository.Change;
import at.jku.ssw.mevss.cerberus.ci.shared.PropertiesUtil;

import com.sun.mail.smtp.SMTPTransport;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Notification {

	/**
	 * Maps a problem key of any type to the environment it occurred on; the report intro groups
	 * problems with distinct() and equals() on the result, so problems on one environment must map
	 * to equal values.
	 */
	@FunctionalInterface
	public interface EnvironmentRetriever<P> {
		BuildEnvironment retrieve(P problem);
	}

	private final Logger logger;

	private final String name;

	private final String host;

	/**
	 * Read from the config file: a value containing '@' is a real address, and any other value
	 * names another key to look up.
	 */
	private final Map<String, String> addresses;

	public Notification(String name, String host, File config) throws IOException {
		// The logger category carries the notification name, so each instance logs under its own
		// name.
		this.logger = Logger.getLogger("cerberus.notification." + name);
		this.name = name;
		this.host = host;
		this.addresses = PropertiesUtil.read(config);
	}

	// entries without '@' are aliases that are resolved until a real address is found
	private String getAddress(String user) {
		String address = addresses.get(user);
		// Example: with admin=ops and ops=x@d, getAddress("admin") reads "ops", then "x@d", and
		// stops; a missing key at any step yields null.
		while (address != null && !address.contains("@")) {
			address = addresses.get(address);
		}
		return address;
	}

	private String getAdminAddress() {
		return getAddress("admin");
	}

	/**
	 * Mails the admin with no CC. An IOException from building the stack-trace text is logged, not
	 * thrown.
	 */
	public void send(Throwable t) {
		try {
			final String from = getFrom();
			String to = getAdminAddress();
			String subject = "Internal Error";
			String text = createContent(t);
			send(from, to, null, subject, text);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "error sending mail", e);
		}
	}

	private String createContent(Throwable t) throws IOException {
		StringBuilder result = new StringBuilder();
		// try-with-resources on the StringWriter is why this method declares IOException, since
		// StringWriter.close declares it.
		try (StringWriter out = new StringWriter()) {
			t.printStackTrace(new PrintWriter(out));
			result.append(out.toString());
		}
		return result.toString();
	}

	/**
	 * The name serves as both subject stem and lowercased noun: "Test failure" gives the subject
	 * "Test failure found" and body text such as "2 test failures on ...".
	 */
	public <P> void sendProblems(String user, String name, Map<P, Change[]> problems, EnvironmentRetriever<P> toEnv) {
		String from = getFrom();
		String to = getAddress(user);
		String cc = getAdminAddress();
		String subject = name + " found";
		String text = createContentForProblems(name.toLowerCase(), problems, toEnv);

		// On this fallback the admin receives the mail as TO and also as CC.
		if (to == null) {
			text = user + " could not be reached, you have been sent this email instead!\n" + text;
			to = getAdminAddress();
		}

		send(from, to, cc, subject, text);
	}

	private String getFrom() {
		// Example: name "Nightly Build" with an admin address ending in "@d" gives
		// cerberus.ci.nightly_build@d; the admin key must resolve to an address.
		return "cerberus.ci." + name.replace(" ", "_").toLowerCase() + "@" + getAddress("admin").substring(getAddress("admin").indexOf("@")+1);
	}

	private <P> String createIntroForProblems(String name, Set<P> problems, EnvironmentRetriever<P> toEnv) {
		StringBuilder content = new StringBuilder();

		content.append("The CI has found ");
		boolean first = true;
		// toEnv is called again for every problem when counting each environment. Example: two
		// problems on A and one on B with name "failure" give "2 failures on A, 1 failure on B".
		for (BuildEnvironment env : problems.stream().map(p -> toEnv.retrieve(p)).distinct().toArray(BuildEnvironment[]::new)) {
			if (first) {
				first = false;
			} else {
				content.append(", ");
			}
			final long count = problems.stream().filter(p -> toEnv.retrieve(p).equals(env)).count();
			content.append(count + " " + name + (count != 1 ? "s" : "") + " on " + env.toString());
		}
		content.append(" you might be responsible for! See details below.");

		return content.toString();
	}

	private <P> String createContentForProblems(String name, Map<P, Change[]> problems, EnvironmentRetriever<P> toEnv) {
		StringBuilder string = new StringBuilder();

		string.append(createIntroForProblems(name, problems.keySet(), toEnv));

		// Problems are numbered from 0 in key iteration order, and each block is preceded by a
		// blank line and a row of 100 '#'.
		int id = 0;

		for (P problem : problems.keySet()) {
			string.append("\n\n");
			for (int i = 0; i < 100; i++) {
				string.append("#");
			}
			string.append("\n");
			// The map value must be non-null, because the block reads changes.length.
			string.append(createContentForProblem(name, id++, problem, problems.get(problem)));
		}

		return string.toString();
	}

	private <P> String createContentForProblem(String name, int id, P problem, Change[] changes) {
		StringBuilder string = new StringBuilder();

		string.append(id + ") " + problem + "\n");
		string.append("\n");

		string.append("You have been identified as a suspect ");
		// An empty change array still produces a block, telling the user they are a suspect
		// without listing any change.
		if (changes.length > 0) {
			string.append("due to the following changes (" + changes.length + ") you made:\n");
		} else {
			string.append("because no specific changes at all could be assiociated with the " + name + "!");
		}
		string.append("\n");

		for (Change change : changes) {
			string.append(change.toString() + "\n");
			// Only Changes built with the seven-argument constructor can carry a diff.
			if (change.diff != null) {
				string.append(change.diff + "\n");
			}
			string.append("\n");
		}

		return string.toString();
	}

	/**
	 * cc may be null for no copy. to and cc are parsed non-strictly as comma-separated address
	 * lists.
	 */
	public void send(String from, String to, String cc, String subject, String text) {
		try {
			// The host is written into the JVM-wide system properties, and a new Session is built
			// from them on every call.
			Properties props = System.getProperties();
			props.put("mail.smtp.host", host);
			Session session = Session.getInstance(System.getProperties(), null);

			Message msg = new MimeMessage(session);
			msg.setHeader("X-Mailer", "smptsend");
			msg.setSentDate(new Date());

			msg.setSubject(subject);
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
			if (cc != null) {
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
			}
			msg.setText(text);

			// The transport is closed only if it was obtained. Connect and send failures surface
			// as MessagingException and are logged below.
			SMTPTransport transport = null;
			try {
				transport = (SMTPTransport)session.getTransport("smtp");
				transport.connect();
				transport.sendMessage(msg, msg.getAllRecipients());
			} finally {
				if (transport != null) {
					transport.close();
				}
			}
		} catch (MessagingException e) {
			logger.log(Level.SEVERE, "error sending mail", e);
		}
	}

}

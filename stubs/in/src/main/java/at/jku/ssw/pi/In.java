package at.jku.ssw.pi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Stand-in for the JKU course's input class In, which no package registry serves.
 * Only the members that 028's Company calls; it reads System.in.
 */
public class In {

	/** What read() returns at the end of the input. */
	public static final char eof = '\uffff';

	private static Reader reader;
	private static int next = -2; // the char read ahead; -2: none yet, -1: end of input
	private static boolean done = true;

	private static int look() {
		if (next == -2) {
			try {
				if (reader == null)
					reader = new InputStreamReader(System.in);
				next = reader.read();
			} catch (IOException e) {
				next = -1;
			}
		}
		return next;
	}

	/** Reads the next character, eof at the end of the input. */
	public static char read() {
		done = look() >= 0;
		if (!done)
			return eof;
		char ch = (char) next;
		next = -2;
		return ch;
	}

	/** Skips blanks and returns the next character without reading it, eof at the end of the input. */
	public static char peek() {
		while (look() >= 0 && Character.isWhitespace(next))
			next = -2;
		return next < 0 ? eof : (char) next;
	}

	/** Skips blanks and reads an optionally signed decimal number; done() tells whether there was one. */
	public static int readInt() {
		boolean negative = peek() == '-';
		if (negative)
			next = -2;
		int n = 0;
		done = false;
		while (look() >= '0' && next <= '9') {
			n = 10 * n + next - '0';
			next = -2;
			done = true;
		}
		return negative ? -n : n;
	}

	/** Tells whether the last read operation succeeded. */
	public static boolean done() {
		return done;
	}
}

/*
 * Value object describing one file touched by one revision: repository name, revision, author,
 * file path and message, plus optional changed line numbers and diff text. Its fields are public
 * and final and are read directly.
 */
package at.jku.ssw.mevss.cerberus.ci.master.repository;

import java.util.Arrays;

public class Change {

	public final String repository;

	public final long revision;

	public final String author;

	public final String file;

	public final String message;

	/**
	 * Null when built with the five-argument constructor.
	 */
	public final int[] lines;

	public final String diff;

	public Change(String repository, long revision, String author, String file, String message) {
		this(repository, revision, author, file, message, null, null);
	}

	public Change(String repository, long revision, String author, String file, String message, int[] lines, String diff) {
		this.repository = repository;
		this.revision = revision;
		this.author = author;
		this.file = file;
		this.message = message;
		this.lines = lines;
		this.diff = diff;
	}

	/**
	 * Hashes only the five always-present fields. Equal objects agree on these, so excluding lines
	 * and diff keeps hashCode consistent with equals.
	 */
	@Override
	public int hashCode() {
		return  repository.hashCode() ^
				Long.hashCode(revision) ^
				author.hashCode() ^
				file.hashCode() ^
				message.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// The classes must match exactly, so an instance of a subclass never equals a plain
		// Change.
		if (other == null || !other.getClass().equals(getClass())) {
			return false;
		}
		Change that = (Change) other;
		return repository.equals(that.repository) &&
				revision  == that.revision  &&
				author.equals(that.author) &&
				file.equals(that.file) &&
				message.equals(that.message) &&
				Arrays.equals(lines, that.lines) &&
				(diff == that.diff || (diff != null && diff.equals(that.diff)));
	}

	@Override
	public String toString() {
		// Example: "Change in repo @ 42 by dev in A.java ([3, 4]) "fix"", where the bracketed part
		// appears only when lines is set.
		return "Change in " + repository + " @ " + revision + " by " + author + " in " + file + (lines != null ? " (" + Arrays.toString(lines) + ")"  : "") + " \"" + message + "\"";
	}

}

/*
 * A value type for one build error in one environment: full holds the log text, and message, file
 * and line are optional details, where a null file and line -1 mean unknown. Equality and hashing
 * need env and full to be non-null.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;

public class BuildError {
    public final BuildEnvironment env;
    public final String full;
    public final String message;
    public final String file;
    public final int line;

    public BuildError(BuildEnvironment env, String full) {
        this(env, full, null, null, -1);
    }

    public BuildError(BuildEnvironment env, String full, String message, String file, int line) {
        this.env = env;
        this.full = full;
        this.message = message;
        this.file = file;
        this.line = line;
    }
    
    /**
     * True when this equals that, or when both have the same env and full text and this one has
     * more location detail. That means this has a file where that has none, or the same file with
     * a known line where that has none. Example: "Foo.java":12 consumes "Foo.java":-1, not the
     * reverse.
     */
    public boolean consumes(BuildError that) {
        return this.equals(that) || (
            this.env.equals(that.env) &&
            this.full.equals(that.full) &&
            ( (this.file != null && that.file == null) ||
              (this.file != null && this.file.equals(that.file) && this.line >= 0 && that.line < 0)
            )
        );
    }

    @Override
    public int hashCode() {
        // Uses only env and full, which equal errors always share, so errors that differ only in
        // file or line share a bucket.
        return this.env.hashCode() ^ this.full.hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The exact class match keeps subclass instances unequal to base instances.
        if (other == null || !other.getClass().equals(this.getClass())) {
            return false;
        }
        BuildError that = (BuildError) other;
        return
            this.env.equals(that.env) && 
            this.full.equals(that.full) &&
            (this.message == that.message || (this.message != null && this.message.equals(that.message))) &&
            (this.file == that.file || (this.file != null && this.file.equals(that.file))) &&
            (this.line == that.line);
    }
    
    @Override
    public String toString() {
        return "Error on " + this.env + ((this.file != null) ? (" in " + this.file + ":" + this.line) : "") + ((this.message != null) ? (": " + this.message) : "") + " (" + this.full + ")";
    }
}

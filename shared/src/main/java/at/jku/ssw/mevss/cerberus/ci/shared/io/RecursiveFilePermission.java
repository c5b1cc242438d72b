/*
 * A security Permission that grants a set of file actions on a root path and everything beneath
 * it. The constructor normalizes the actions (trimmed, blanks dropped, deduplicated, sorted), so
 * equals, hashCode and getActions don't depend on how the action string was written. implies
 * compares absolute, normalized paths element by element. It accepts a FilePermission whose every
 * action is held, and another RecursiveFilePermission with identical actions.
 */
package at.jku.ssw.mevss.cerberus.ci.shared.io;

import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;

import java.io.File;
import java.io.FilePermission;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Arrays;

public class RecursiveFilePermission extends Permission {

    private static final long serialVersionUID = 1270964336159091593L;

    private final String[] actions;

    public RecursiveFilePermission(String root, String actions) {
        super(root);
        // For example, "write, read,,read" becomes ["read","write"].
        this.actions = Arrays.stream(actions.split(",")).map(a -> a.trim()) //
                .filter(a -> a.length() > 0) //
                .distinct() //
                .sorted() //
                .toArray(l -> new String[l]);

        System.out.println(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        } else {
            RecursiveFilePermission that = (RecursiveFilePermission) obj;
            return this.getName().equals(that.getName()) && Arrays.equals(this.actions, that.actions);
        }
    }

    @Override
    public int hashCode() {
        return this.getName().hashCode() ^ Arrays.hashCode(actions);
    }

    @Override
    public String getActions() {
        // Joins the sorted actions with commas; no actions give "".
        return Arrays.stream(actions).reduce((a1, a2) -> a1 + "," + a2).orElse("");
    }

    @Override
    public boolean implies(Permission permission) {
        System.out.println(this + " =?> " + permission);

        if (permission instanceof FilePermission) {
            FilePermission that = (FilePermission) permission;

            // Both paths resolve against the working directory with "." and ".." removed.
            // Path.startsWith compares whole elements, so root a/b covers a/b itself and a/b/c but
            // not a/bc.
            Path root = normalizedPath(getName());
            Path file = normalizedPath(that.getName());

            // Every comma-separated action the FilePermission asks for must be among this
            // permission's actions. For example, root a/b/c with read,write covers write on
            // a/b/c/d.
            return root != null && file != null && file.startsWith(root) //
                    && Arrays.stream(that.getActions().split(",")) //
                            .allMatch(action -> ArraysUtil.contains(actions, action));
        } else if (permission instanceof RecursiveFilePermission) {
            RecursiveFilePermission that = (RecursiveFilePermission) permission;
            Path root = normalizedPath(getName());
            Path other = normalizedPath(that.getName());
            // Here the actions must match exactly, so a read,write root does not imply a read-only
            // RecursiveFilePermission beneath it.
            return Arrays.equals(actions, that.actions) && root != null && other != null && other.startsWith(root);
        } else {
            return false;
        }
    }

    /**
     * Null marks a name the file system can't express as a path, and implies then returns false.
     */
    private static Path normalizedPath(String name) {
        try {
            return new File(name).toPath().toAbsolutePath().normalize();
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /**
     * All three paths lie at or below the root once normalized, and each asks only for write, so
     * every implies call returns true.
     */
    public static void main(String[] args) {
        RecursiveFilePermission actual = new RecursiveFilePermission("a/b/c", "read,write");

        System.err.println(actual.implies(new FilePermission("a/b/c", "write")));
        System.err.println(actual.implies(new FilePermission("a/b/c/", "write")));
        System.err.println(actual.implies(new FilePermission("a/b/c/d", "write")));
    }
}

/*
 * Node in a tree of source directories read by Parser. clone copies the whole subtree, and
 * toString prints one line per node, indented one space per depth.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

import java.util.Arrays;

public class ConfigDirectory implements Cloneable {
    public String name;
    public String type;
    /**
     * Parser sets these only when a repository clause is present and otherwise leaves them null
     * with type none; map then always ends with a slash.
     */
    public String url, branch, map;
    public ConfigDirectory[] children;

    @Override
    public ConfigDirectory clone() {
        try {
            ConfigDirectory dolly = (ConfigDirectory) super.clone();
            // super.clone only copies references, so the children array is replaced by per-child
            // clones to make the copied tree independent.
            dolly.children = clone(dolly.children);
            return dolly;
        } catch (CloneNotSupportedException e) {
            assert false : "here be dragons";
            throw new InternalError();
        }
    }

    /**
     * A null array stays null; a null element would throw NullPointerException.
     */
    public static ConfigDirectory[] clone(ConfigDirectory[] thiz) {
        return thiz == null ? null : Arrays.stream(thiz).map(child -> child.clone()).toArray(ConfigDirectory[]::new);
    }

    @Override
    public String toString() {
        return toString(0);
    }

    private String toString(int level) {
        // A char array of level NUL characters turned into spaces gives the indent; for example,
        // level 2 yields two spaces.
        StringBuilder sb = new StringBuilder(new String(new char[level]).replace('\0', ' '));
        sb.append("ConfigDirectory: " + name + ";type=" + type);
        if (url != null) {
            sb.append(";");
            sb.append("url=");
            sb.append(url);
        }
        if (branch != null) {
            sb.append(";");
            sb.append("branch=");
            sb.append(branch);
        }
        if (map != null) {
            sb.append(";");
            sb.append("map=");
            sb.append(map);
        }
        sb.append("\n");
        if (children != null) {
            for (ConfigDirectory child : children) {sb.append(child.toString(level + 1));}
        }
        return sb.toString();
    }
}

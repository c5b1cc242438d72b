package at.jku.ssw.mevss.cerberus.ci.shared.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Function;

/**
 * Static helpers for reading, writing, listing and deleting files and directory trees.
 */
public class FileUtil {

    /**
     * Reads the whole file.
     *
     * @return the content or null if the file does not exist
     */
    public static String read(File file) throws IOException {
        // isFile is false for a directory as well as for a missing path, so both give null rather
        // than an IOException.
        if (!file.isFile()) {
            return null;
        }
        // Decodes with the platform default charset, the same one write uses, so a round trip on
        // one machine keeps the text.
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Reads the whole file.
     *
     * @return the content or null if the file does not exist or cannot be read
     */
    public static String readSilently(File file) {
        try {
            return read(file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates or overwrites the file with the given content.
     */
    public static void write(File file, String content) throws IOException {
        Files.write(file.toPath(), content.getBytes());
    }

    /**
     * Reads the value of a key from a file of key=value lines.
     *
     * @param first if true the first entry of the key counts, else the last one
     * @return the parsed value or dflt if the key is absent
     * @throws FileNotFoundException if the file does not exist
     */
    public static <T> T readPropertyValue(File file, String key, boolean first, Function<String, T> parser, T dflt)
            throws IOException {
        String value = null;
        // FileReader throws FileNotFoundException for a missing file; unlike read there is no null
        // result for that case.
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int eq = line.indexOf('=');
                // Only the text before the first '=' is the key, so "a=b=c" gives key "a" and
                // value "b=c". Lines without '=' are skipped, and keys match only as a whole after
                // trimming.
                if (eq >= 0 && line.substring(0, eq).trim().equals(key)) {
                    value = line.substring(eq + 1).trim();
                    if (first) {
                        break;
                    }
                }
            }
        }
        // dflt is returned as given and is never passed through the parser.
        return value != null ? parser.apply(value) : dflt;
    }

    public static File createTemporaryFile() throws IOException {
        return Files.createTempFile("cerberus", ".tmp").toFile();
    }

    public static File createTemporaryDirectory() throws IOException {
        return Files.createTempDirectory("cerberus").toFile();
    }

    /**
     * Deletes a file or a directory with all its content. Symbolic links are
     * deleted, not followed. A missing file is ignored.
     */
    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        // listFiles is null for plain files and missing paths. The link check keeps recursion out
        // of a linked directory, so only the link itself is removed.
        if (children != null && !Files.isSymbolicLink(file.toPath())) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // A failed delete is ignored; a directory that could not be emptied stays.
        file.delete();
    }

    /**
     * Deletes all files in the tree whose name ends with none of the given
     * endings; directories stay. Without endings all files are deleted.
     */
    public static void deleteFilesInTree(File dir, String... keepEndings) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A link to a directory is not descended but falls to the else branch, so it is
            // deleted unless its name matches an ending.
            if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
                deleteFilesInTree(child, keepEndings);
            } else if (!endsWithAny(child.getName(), keepEndings)) {
                child.delete();
            }
        }
    }

    private static boolean endsWithAny(String name, String[] endings) {
        // With no endings nothing matches, so every file is deleted.
        for (String ending : endings) {
            if (name.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the path of file relative to base, separated by '/'
     */
    public static String relativize(File file, File base) {
        // Both paths are made absolute because Path.relativize rejects mixing relative and
        // absolute paths. Example: base /tmp and file /tmp/d/e/t.log give "d/e/t.log".
        return base.toPath().toAbsolutePath().relativize(file.toPath().toAbsolutePath()).toString()
                .replace(File.separatorChar, '/');
    }
}

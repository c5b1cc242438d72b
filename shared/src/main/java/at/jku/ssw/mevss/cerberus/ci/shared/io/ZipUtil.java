/*
 * Replaces a directory in place with a zip file of its contents at the same path. The archive is
 * written to a temporary file first. The directory is then renamed aside as a backup and the zip
 * is moved to the original path; only after that is the backup deleted. If the move fails, the
 * directory is restored. Any failure is caught and the temporary file removed, and nothing is
 * thrown to the caller.
 */
package at.jku.ssw.mevss.cerberus.ci.shared.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    public static final String SEPARATOR = "/";

    public static void toZip(File directory) {
        File tmp = null;

        try {
            tmp = FileUtil.createTemporaryFile();

            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
                out.setLevel(Deflater.BEST_COMPRESSION);

                // The directory itself gets no entry; only its children and their descendants are
                // added.
                for (File child : directory.listFiles()) {
                    zip(out, child, directory);
                }
            }

            // The backup name is the directory path plus "_$_". renameTo reports failure by
            // returning false, not by throwing.
            File backup = new File(directory.toString() + "_$_");
            if (!directory.renameTo(backup)) {
                throw new IOException("cannot rename " + directory + " to " + backup);
            }
            try {
                Files.move(tmp.toPath(), directory.toPath());
            } catch (IOException e) {
                backup.renameTo(directory); // the directory stays as it was, unzipped
                throw e;
            }
            FileUtil.deleteTree(backup);
        } catch (Throwable t) {
            if (tmp != null) {
                FileUtil.deleteTree(tmp);
            }
        }
    }

    private static void zip(ZipOutputStream out, File file, File base) throws IOException {
        String name = FileUtil.relativize(file, base);

        // Zip marks directory entries with a trailing "/", which ZipEntry.isDirectory checks; the
        // asserts below rely on this.
        if (file.isDirectory() && !name.endsWith(SEPARATOR)) {
            name += SEPARATOR;
        }

        ZipEntry entry = new ZipEntry(name);

        // Links are tested before isDirectory and stored as empty entries whose comment is "->"
        // plus the link target, so a link's target contents are not read.
        if (Files.isSymbolicLink(file.toPath())) {
            assert !entry.isDirectory();

            entry.setComment("->" + Files.readSymbolicLink(file.toPath()).toFile().toString());
            out.putNextEntry(entry);
            out.closeEntry();
        } else if (file.isDirectory()) {
            assert entry.isDirectory();

            out.putNextEntry(entry);
            out.closeEntry();

            // Recursion keeps the original base, so every entry name is computed against the same
            // top directory.
            for (File child : file.listFiles()) {
                zip(out, child, base);
            }
        } else {
            assert !entry.isDirectory();

            out.putNextEntry(entry);

            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of file.
                for (int read = in.read(buffer, 0, buffer.length); read > 0; //
                        read = in.read(buffer, 0, buffer.length)) {
                    out.write(buffer, 0, read);
                }
            }

            out.closeEntry();
        }
    }
}

package at.jku.ssw.mevss.cerberus.ci.client.filechooser;

import at.jku.ssw.mevss.cerberus.ci.client.errors.Errors;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class JFileChooserUtil {

	public interface Saver {
		void save(File file) throws Exception;
	}

	/**
	 * Lets the user choose a file (or a directory) to save to, proposing the given path, and saves there in a worker
	 * thread. A chosen directory is created if it does not exist.
	 */
	public static void chooseFileAndSave(Component parent, boolean directory, String path, Saver saver) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(directory ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
		// path is taken relative to the chooser's current directory.
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), path));
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		// Saving runs in a daemon thread so the calling thread is not held up; errors are shown to
		// the user.
		Thread worker = new Thread(() -> {
			try {
				// Also creates any missing parent directories.
				if (directory)
					file.mkdirs();
				saver.save(file);
			} catch (Exception e) {
				Errors.show(parent, "Save Error", "Could not save " + file + "!", e);
			}
		}, "Save Worker");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * @return the name proposed for saving: project, build id and environment, type ("build", "test" or
	 *         "performance") and action joined by "_", then the extension
	 */
	public static String generatePath(String project, String idSorted, String type, String action, String extension) {
		// ("p", "12", "test", "a", ".zip") gives "p_12_test_a.zip", and a null action gives
		// "p_12_test.zip". The extension must include its dot.
		return project + "_" + idSorted + "_" + type + (action != null ? "_" + action : "") + (extension != null ? extension : "");
	}

	private JFileChooserUtil() {
	}
}

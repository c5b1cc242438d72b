/*
 * Callback that fills a given directory with files, such as downloaded ones.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import java.io.File;
import java.io.IOException;

public interface FileProducer {
	void produce(File directory) throws IOException;
}

/*
 * Callback that receives a finished action's result directory.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import java.io.File;
import java.io.IOException;

public interface FileConsumer {
    void consume(File directory) throws IOException;
}

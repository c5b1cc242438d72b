/*
 * Server side FileTransferProtocol that wraps each file stream so a file still being uploaded can
 * be followed live by concurrent downloads of it.
 */
package at.jku.ssw.mevss.cerberus.ci.master.filetransfer;

import at.jku.ssw.mevss.cerberus.ci.interfaces.filetransfer.FileTransferProtocol;
import at.jku.ssw.mevss.cerberus.ci.master.io.WatchableFileOutputStream;
import at.jku.ssw.mevss.cerberus.ci.master.io.WatchingFileInputStream;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Server side file transfer protocol whose readers can follow files that are still being written.
 * 
 */
public class FileTransferServerProtocol extends FileTransferProtocol {

  public FileTransferServerProtocol(String name) {
    super(name);
  }

  @Override
  protected InputStream createInputStream(File file) {
    // The parent's stream factory is passed in, and the wrapper calls it only when part of the
    // file is already on disk.
    return new WatchingFileInputStream(file, f -> super.createInputStream(f));
  }

  @Override
  protected OutputStream createOutputStream(File file) {
    return new WatchableFileOutputStream(file, f -> super.createOutputStream(f));
  }
  
}

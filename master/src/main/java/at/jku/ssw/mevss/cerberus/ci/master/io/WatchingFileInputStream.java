/*
 * Reads a file that may still be written through WatchableFileOutputStream. Bytes already on disk
 * come from a plain stream, and later bytes arrive as chunks the writer pushes through put into
 * bufs, where a null entry marks end of data. lock guards the queue and wakes blocked readers.
 */
package at.jku.ssw.mevss.cerberus.ci.master.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;

public class WatchingFileInputStream extends InputStream {

  private final Object lock = new Object();
  
  private final File file;
  private final long writerCursor;
  private final InputStream in;
  private long cursor;
  private final List<byte[]> bufs;
  
  public WatchingFileInputStream(File file, Function<File, InputStream> create) {
    this.bufs = new LinkedList<>();
    
    this.file = file;
    this.writerCursor = WatchableFileOutputStream.watch(file, this);
    // No stream is opened when the start cursor is 0, since all data then comes through put.
    this.in = writerCursor != 0 ? create.apply(file) : null;
    this.cursor = 0;
  }
  
  public File getFile() {
    return file;
  }
  
  @Override
  public int read() throws IOException {
    byte[] buf = new byte[1];
    int read = read(buf, 0, 1);
    
    if (read > 0)
      return buf[0] & 0xFF;
    else
      return -1;
  }
  
  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    int read;
    
    if (writerCursor < 0) {
      assert in != null;
      read = in.read(buf, off, len);
    }
    else if (cursor < writerCursor) {
      assert in != null;
      // Caps the disk read at the writer's cursor so it stops where queued data begins, e.g.
      // writerCursor 100, cursor 90 and len 50 read at most 10 bytes.
      read = in.read(buf, off, Math.min(len, (int) (writerCursor - cursor)));
    }
    else {
      synchronized (lock) {
        while (bufs.isEmpty())
          try {
            lock.wait();
          }
          catch (InterruptedException ie) {
            throw new InterruptedIOException();
          }
        
        byte[] mybuf = bufs.remove(0);
        
        if (mybuf == null || mybuf.length < 0) {
          // The end marker is put back so every later read also returns -1.
          bufs.add(null);
          read = -1;
        }
        else if (mybuf.length > len) {
          System.arraycopy(mybuf, 0, buf, off, len);
          read = len;
          
          // A chunk longer than len is split: with a 30-byte chunk and len 10, 10 bytes are
          // returned and a 20-byte remainder goes back to the front of the queue.
          byte[] mynewbuf = new byte[mybuf.length - len];
          System.arraycopy(mybuf, len, mynewbuf, 0, mynewbuf.length);
          
          bufs.add(0, mynewbuf);
        }
        else {
          System.arraycopy(mybuf, 0, buf, off, mybuf.length);
          read = mybuf.length;
        }
      }
    }
    
    cursor += Math.max(0, read);
    
    return read;
  }
  
  @Override
  public void close() throws IOException {
    synchronized (lock) {
      // A negative cursor makes put refuse further data so the writer drops this reader, and the
      // queued null wakes any blocked read with -1.
      cursor = -1;
      bufs.clear();
      bufs.add(null);
      lock.notifyAll();
      
      if (in != null)
        in.close();
    }
  }
  
  boolean put(byte[] buf, int off, int len) {
    synchronized (lock) {
      if (cursor < 0)
        return false;

      if (buf != null) {
        // Copied because the caller may reuse its buffer after write returns.
        byte[] mybuf = new byte[len];
        System.arraycopy(buf, off, mybuf, 0, len);
        bufs.add(mybuf);
      }
      else
        bufs.add(null);
      
      lock.notifyAll();
      return true;
    }
  }
  
}

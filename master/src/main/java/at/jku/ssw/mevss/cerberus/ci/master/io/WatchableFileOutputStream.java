/*
 * Writes a file while WatchingFileInputStream readers of the same file follow along. A static
 * registry maps each file to its open writer and parks readers that arrive before the file exists,
 * which the writer adopts when constructed. Each write goes to the file and is copied to every
 * attached reader, and close sends each reader an end marker.
 */
package at.jku.ssw.mevss.cerberus.ci.master.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class WatchableFileOutputStream extends OutputStream {
  
  private static final Object LOCK = new Object();
  private static final Map<File, WatchableFileOutputStream> INSTANCES = new WeakHashMap<>();
  private static final List<WatchingFileInputStream> WAITING = new CopyOnWriteArrayList<>();
  
  /**
   * Tells a new reader where to start: -1 when no writer is open and the file exists, 0 when
   * neither exists and the reader is parked, otherwise the writer's byte count, e.g. 100 means
   * read 100 bytes from disk and take later writes from put.
   */
  static long watch(File file, WatchingFileInputStream in) {
    synchronized (LOCK) {
      WatchableFileOutputStream instance = INSTANCES.get(file);
      
      if (instance == null)
        if (file.exists())
          return -1;
        else {
          WAITING.add(in);
          return 0;
        }
    
      return instance.watch(in);
    }
  }
  
  private final Object lock = new Object();
  
  private final File file;
  private final OutputStream out;
  private long cursor;
  private final List<WatchingFileInputStream> readers;
  
  public WatchableFileOutputStream(File file, Function<File, OutputStream> create) {
    this(file, create.apply(file));
  }

  public WatchableFileOutputStream(File file, OutputStream out) {    
    this.file = file;
    this.out = out;
    this.cursor = 0;
    this.readers = Collections.synchronizedList(new CopyOnWriteArrayList<>());

    synchronized (LOCK) {
      INSTANCES.put(file, this);
      
      // Copy-on-write iteration works on a snapshot, so removing inside the loop is allowed.
      for (WatchingFileInputStream waiting : WAITING)
        if (waiting.getFile().equals(file)) {
          WAITING.remove(waiting);
          this.watch(waiting);
        }
    }
  }
  
  private long watch(WatchingFileInputStream reader) {
    long cursor;
    
    // Taking the cursor under the lock that write holds means each byte is either counted in it or
    // later passed to put, never both.
    synchronized (lock) {
      this.readers.add(reader);
      cursor = this.cursor;
    }
    
    return cursor;
  }
  
  @Override
  public void write(int b) throws IOException {
    write(new byte[] { (byte) b }, 0, 1);
  }
  
  @Override
  public void write(byte[] buf, int off, int len) throws IOException {
    synchronized (lock) {
      out.write(buf, off, len);
      cursor += len;
      
      for (WatchingFileInputStream reader : readers) {
        boolean active = reader.put(buf, off, len);
        
        // put returns false once the reader has closed.
        if (!active)
          readers.remove(reader);
      }
    }
  }
  
  @Override
  public void flush() throws IOException {
    synchronized (lock) {
      out.flush();
    }
  }
  
  @Override
  public void close() throws IOException {
    synchronized (lock) {
      synchronized (LOCK) {
        INSTANCES.remove(file);
      }
      
      out.close();

      for (WatchingFileInputStream reader : readers)
        reader.put(null, 0, 0);

      cursor = -1;
    }
  }

}

/*
 * Hands out random tickets for registered file transfers and serves them over TCP: a client
 * connects and sends its ticket as the first int, and a worker thread then sends files from root
 * or reads an upload into it through FileTransferServerProtocol. The constructor binds the socket
 * and starts an accept thread that spawns one worker per connection. The transfers map is guarded
 * by lock and each Transfer's running count by its own monitor, with lock taken first where both
 * are held; unregister waits until running drops to zero.
 */
package at.jku.ssw.mevss.cerberus.ci.master.filetransfer;

import at.jku.ssw.mevss.cerberus.ci.interfaces.filetransfer.FileTransferProtocol;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for transfer of files and folders from and to the server.
 *  
 */
public class FileTransferServer implements AutoCloseable {

  private final int port;
  private final Logger logger;
  private final ServerSocket server;
  private final Object lock;
  private final Map<Integer, Transfer> transfers;
  private final Random random;
  private final Thread worker;
  
  public FileTransferServer(int port) throws IOException {
    this.port = port;
    this.logger = Logger.getLogger("cerberus.filetransfer.server." + port);
    
    logger.info("opening socket");
    
    // Bound before the accept thread starts, so a busy port fails the constructor with an
    // IOException.
    this.server = new ServerSocket(port);
    this.lock = new Object();
    this.transfers = new HashMap<>();
    this.random = new SecureRandom();
    
    this.worker = new Thread(this::run, FileTransferServer.class.getSimpleName() + " Server Thread");

    logger.info("starting");
    
    worker.start();
  }
  
  public int getPort() {
    return port;
  }

  public int register(Type type, String prefix, File root, String[] extensions) {
    return register(type, prefix, root, null, extensions);
  }

  public int register(Type type, String prefix, File root, String hiddenFilePrefix, String[] extensions) {
    int ticket;
    
    synchronized (lock) {
      // Redraws until the ticket is positive and not already registered, so a valid ticket lies in
      // 1 to Integer.MAX_VALUE.
      do
        ticket = random.nextInt();
      while (ticket == 0 || ticket < 0 || this.transfers.containsKey(ticket));

      Transfer transfer = new Transfer(ticket, type, prefix, root, hiddenFilePrefix, extensions);
      this.transfers.put(ticket, transfer);
      
      logger.info("registered new transfer " + transfer + " with ticket " + ticket);
    }
    
    return ticket;
  }
  
  /**
   * Removes the ticket first so no new connection can find it, then waits until every worker
   * already serving it is done.
   */
  public void unregister(int ticket) throws InterruptedException {
    logger.info("unregistering transfer with ticket " + ticket);
    
    Transfer transfer;

    synchronized (lock) {
      transfer = this.transfers.remove(ticket);
    }
    
    synchronized (transfer) {
      while (transfer.running > 0) {
        logger.info("transfer with ticket still running, waiting ...");
        transfer.wait();
      }
    }
    
    logger.info("unregistered transfer with ticket " + ticket + " (" + transfer + ")");
  }
  
  /**
   * running counts the workers serving this transfer; workers update and read it only under this
   * object's monitor, and each update calls notifyAll for unregister.
   */
  private static class Transfer {
    
    int ticket;
    Type type;
    String prefix;
    File root;
    String hiddenFilePrefix;
    String[] extensions;
    int running;
    
    public Transfer(int ticket, Type type, String prefix, File root, String hiddenFilePrefix, String[] extensions) {
      this.ticket = ticket;
      this.type = type;
      this.prefix = prefix;
      this.root = root;
      this.hiddenFilePrefix = hiddenFilePrefix;
      this.extensions = extensions;
      this.running = 0;
    }
    
    public String getName() {
      return toString();
    }
    
    @Override
    public String toString() {
      return type + " " + prefix + " " + root;
    }
    
  }
  
  /**
   * SINGLE_DOWNLOAD rejects a connection while another is running and unregisters after its
   * connection ends; MULTI_DOWNLOAD allows concurrent clients; UPLOAD reads the client's files.
   */
  public enum Type {
    
    MULTI_DOWNLOAD,
    SINGLE_DOWNLOAD,
    UPLOAD;
    
  }

  @Override
  public void close() {
    try {
      logger.info("closing");
      // Interrupting does not unblock accept; closing the socket makes accept throw the "Socket
      // closed" exception that ends the loop.
      worker.interrupt();
      server.close();
    }
    catch (Throwable t) {
      logger.log(Level.SEVERE, "internal error", t);
    }
    finally {
      logger.info("closed");
    }
  }
  
  private void run() {
    logger.info("running");
    
    while (!Thread.currentThread().isInterrupted()) {
      try {
        Socket socket = server.accept();
        logger.info("accepted client, spawning worker");
        
        Thread worker = new Thread(() -> run(socket), FileTransferServer.class.getSimpleName() + " Worker Thread");
        worker.start();
      }
      catch (SocketException se) {
        // Expected after close(): setting the interrupt flag lets the loop end without logging an
        // error.
        if (se.getMessage().equalsIgnoreCase("Socket closed")) {
          Thread.currentThread().interrupt();
          continue;
        }
        
        logger.log(Level.SEVERE, "internal error", se);
        Thread.currentThread().interrupt();
      }
      catch (Throwable t) {
        logger.log(Level.SEVERE, "internal error", t);
        Thread.currentThread().interrupt();
      }
    }
    
    logger.info("terminated");
  }
  
  private void run(Socket socket) {
    Logger logger = this.logger;
    Transfer transfer = null;
    
    try {
      // Output comes first because the ObjectOutputStream constructor writes a header that the
      // peer's ObjectInputStream constructor blocks for, so the reverse order on both sides could
      // deadlock.
      ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
      ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
      
      int ticket = in.readInt();
      
      synchronized (lock) {
        transfer = this.transfers.get(ticket);
        logger = Logger.getLogger(logger.getName() + ".worker." + ticket);
        
        synchronized (transfer) {
          if (transfer.running > 0 && transfer.type == Type.SINGLE_DOWNLOAD) {
            logger.warning("aborting because this ticket does not support multiple download and another is already running");
            // this worker never counted itself as running, so it must not release the transfer
            transfer = null;
            return;
          }
          
          // Incremented while lock is still held, so unregister cannot remove the ticket between
          // lookup and count and then miss this worker.
          transfer.running++;
          transfer.notifyAll();
        }
      }
      
      logger.info("running");
      
      FileTransferProtocol protocol = new FileTransferServerProtocol(String.valueOf(ticket));
      
      switch (transfer.type) {
        case MULTI_DOWNLOAD:
        case SINGLE_DOWNLOAD:
          protocol.send(transfer.prefix, transfer.root, transfer.hiddenFilePrefix, transfer.extensions, out);
          break;
        case UPLOAD:
          protocol.read(transfer.prefix, transfer.root, in);
          break;
      }

      out.close();
      in.close();
    }
    catch (SocketException se) {
      // The return still runs the finally block, so the running count is released.
      if (se.getMessage().equalsIgnoreCase("Broken pipe")) {
        logger.info("other end disconnected, did not obey protocol");
        return;
      }
      
      logger.warning("communcation error: " + se);
    }
    catch (Throwable t) {
      logger.log(Level.SEVERE, "unexpected error (" + (transfer != null ? transfer.getName() : null) + ")", t);
    }
    finally {
      if (transfer != null) {
        synchronized (lock) { // unregister takes lock: take it before transfer, as above
          synchronized (transfer) {
            transfer.running--;
            transfer.notifyAll();

            // unregister re-enters both monitors already held and finds running at zero, because a
            // second worker is rejected while this one counts.
            if (transfer.type == Type.SINGLE_DOWNLOAD)
              try { unregister(transfer.ticket); } catch (InterruptedException ie) { assert false: "here be dragons"; }
          }
        }
      }
      
      try { socket.close(); } catch (IOException ioe) { /* ignored */ }
      
      logger.info("terminated");
    }
  }
  
}

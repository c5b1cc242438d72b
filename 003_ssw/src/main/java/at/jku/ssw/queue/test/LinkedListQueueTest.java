/*
 * Runs every inherited queue test against a LinkedListQueue instance.
 */
package at.jku.ssw.queue.test;

import at.jku.ssw.queue.Queue;
import at.jku.students.queue.LinkedListQueue;

public class LinkedListQueueTest extends QueueTest {

  @Override
  protected Queue createQueue() {
    return new LinkedListQueue();
  }

}

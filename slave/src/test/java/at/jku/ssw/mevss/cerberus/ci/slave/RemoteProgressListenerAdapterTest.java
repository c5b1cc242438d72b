/*
 * Checks that closing the adapter still delivers, in order, every line logged before close.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RemoteProgressListenerAdapterTest {

	@Test
	public void closeSendsTheLinesStillQueued() throws Exception {
		List<String> received = new ArrayList<>();
		try (RemoteProgressListenerAdapter adapter = new RemoteProgressListenerAdapter(line -> {
			// Each delivery takes 20 ms, so most lines are still queued when close is reached.
			java.util.concurrent.locks.LockSupport.parkNanos(20_000_000); // a slow master
			received.add(line);
		})) {
			for (String line : new String[] { "1", "2", "3", "4", "5" }) adapter.log(line);
		}
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), received);
	}
}

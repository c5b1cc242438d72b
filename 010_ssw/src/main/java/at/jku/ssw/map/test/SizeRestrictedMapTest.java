/*
 * Adds full-table tests for maps with a fixed number of slots, on top of the shared MapTest cases.
 * Subclasses report that count through tableSize, and each test fills the map with exactly that
 * many distinct keys before checking behaviour at the limit.
 */
package at.jku.ssw.map.test;

import at.jku.ssw.map.Map;

import org.junit.Assert;
import org.junit.Test;

public abstract class SizeRestrictedMapTest extends MapTest {

        abstract public int tableSize();

        @Test
        public void testTableFull() {
                Map map = createMap();
                int tableSize = tableSize();

                // fill map to capacity
                for (int i = 0; i < tableSize; i++) {
                        Object key = new Object();
                        map.put(key, key);
                }
                Assert.assertEquals(tableSize, map.size());

                Object key = new Object();
                // The expectation must be registered before the failing put, because the test ends
                // at the exception.
                thrown.expect(IllegalStateException.class);
                map.put(key, key);
        }

        @Test
        public void testTableFullDeleted() {
                Map map = createMap();
                int tableSize = tableSize();

                // fill map to capacity
                Object key = null;
                for (int i = 0; i < tableSize; i++) {
                        key = String.valueOf(i);
                        map.put(key, key);
                }
                Assert.assertEquals(tableSize, map.size());

                // delete one element
                Object e = map.remove(key);
                Assert.assertEquals(key, e);
                Assert.assertEquals(tableSize - 1, map.size());

                // put another element without triggering an IllegalStateException

                key = new Object();
                map.put(key, key);
                Assert.assertEquals(tableSize, map.size());
        }

        @Test
        public void testTableFullNotContained() {
                Map map = createMap();
                int tableSize = tableSize();

                // fill map to capacity
                for (int i = 0; i < tableSize; i++) {
                        Object key = String.valueOf(i);
                        map.put(key, key);
                }

                Object key = new Object();
                Assert.assertEquals(tableSize, map.size());
                // A lookup of a missing key in a full table must still stop and report absence,
                // and get and remove must leave the size unchanged.
                Assert.assertFalse(map.containsKey(key));
                Object e = map.get(key);
                Assert.assertEquals(null, e);
                Assert.assertEquals(tableSize, map.size());

                e = map.remove(key);
                Assert.assertEquals(null, e);
                Assert.assertEquals(tableSize, map.size());
        }
}

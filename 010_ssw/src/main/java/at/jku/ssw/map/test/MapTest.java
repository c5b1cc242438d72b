/*
 * Defines the behaviour every map implementation is checked against, with each subclass supplying
 * a new map through createMap. Most tests take keys and values as alternating array elements,
 * insert them into both the map under test and a java.util.HashMap, and compare the two with
 * testContentAgainstHashMap. Further tests cover null keys and values, overwriting a key, removing
 * absent keys, and keys whose hash codes are all equal.
 */
package at.jku.ssw.map.test;

import at.jku.ssw.Iterator;
import at.jku.ssw.map.Map;
import at.jku.ssw.map.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

/**
 * Abstract class responsible for implementing every test all Map implementations should comply to
 * each specific implementation needs to override {@link #createMap()}.
 */
public abstract class MapTest {

        /**
         * Each test calls this for its own new map, and testReplace expects that map to start with
         * size 0.
         */
        abstract Map createMap();

        /**
         * Checks the size first, then walks the map's own iterator, and finally looks up every
         * reference entry through containsKey and get. The iterator pass only checks that each key
         * and each value occur somewhere in the reference, not that they belong together; the
         * exact key-to-value match comes from the second loop.
         */
        public void testContentAgainstHashMap(HashMap<Object, Object> shouldBe, Map is) {

                Assert.assertEquals("Map impl not of same size", shouldBe.size(), is.size());

                Set<Object> shouldBeKeys = shouldBe.keySet();
                Collection<Object> shouldBeValues = shouldBe.values();

                // The iterator must yield Pair objects; any other element fails the cast below
                // with ClassCastException.
                Iterator it = is.iterator();
                while (it.hasNext()) {
                        Pair p = (Pair) it.next();
                        Assert.assertTrue("Key " + p.key + " was not in reference map", shouldBeKeys.contains(p.key));
                        Assert.assertTrue("Value " + p.value + " was not in reference map",
                                        shouldBeValues.contains(p.value));
                }

                // additional check: every element in HashMap is available in our map as well
                for (java.util.Map.Entry<Object, Object> shouldBeEntry : shouldBe.entrySet()) {
                        // Using both containsKey and get means a key stored with a null value
                        // still counts as present.
                        Assert.assertTrue("Our map does not contain key " + shouldBeEntry.getKey(),
                                        is.containsKey(shouldBeEntry.getKey()));
                        Object val = is.get(shouldBeEntry.getKey());
                        Assert.assertEquals("Values do not match", shouldBeEntry.getValue(), val);
                }
        }

        @Test
        public void testSingle() {
                // In the alternating layout, key "jordan" maps to Integer 1.
                Object[] valKeys = {"jordan", new Integer(1)};
                testContentAgainstHashMap(buildReference(valKeys), buildConcrete(createMap(), valKeys));
        }

        /**
         * A test that calls thrown.expect passes only if a later statement throws that type; tests
         * that never call it run with no expectation.
         */
        @Rule
        public ExpectedException thrown = ExpectedException.none();

        @Test
        public void testNullKey() {
                Map map = createMap();
                // This must come before put, since no statement after the throwing call runs.
                thrown.expect(NullPointerException.class);
                map.put(null, new Object());
        }

        @Test
        public void testNullValue() {
                Map map = createMap();
                Object key = new Object();
                // Null values are allowed: containsKey must report the key even though get returns
                // null, and that is how a stored null differs from a missing key.
                map.put(key, null);

                Assert.assertTrue(map.containsKey(key));

                Assert.assertEquals(null, map.get(key));
        }

        @Test
        public void testNotContaining() {
                // A new Object equals only itself, so the new map cannot contain it.
                Map map = createMap();
                Object key = new Object();
                Assert.assertFalse(map.containsKey(key));

                Assert.assertEquals(null, map.get(key));
        }

        @Test
        public void testMultipleNoCollision() {
                // There are twelve distinct string keys, all mapped to equal Integer values, so
                // the value check in testContentAgainstHashMap cannot tell them apart; the key
                // lookups can.
                Object[] valKeys = {"a", new Integer(1), "b", new Integer(1), "c", new Integer(1), "d", new Integer(1),
                                "e", new Integer(1), "f", new Integer(1), "g", new Integer(1), "h", new Integer(1), "i",
                                new Integer(1), "j", new Integer(1), "k", new Integer(1), "l", new Integer(1)};
                testContentAgainstHashMap(buildReference(valKeys), buildConcrete(createMap(), valKeys));
        }

        @Test
        public void testMultipleAlwaysCollide() {
                // Every AlwaysCollide key hashes to 42, so all twelve keys share one hash and must
                // be told apart by equals; the values run from 1 to 13 without 6.
                Object[] valKeys = { // fmt: off
                                new AlwaysCollide("a"), new Integer(1), new AlwaysCollide("b"), new Integer(2),
                                new AlwaysCollide("c"), new Integer(3), new AlwaysCollide("d"), new Integer(4),
                                new AlwaysCollide("e"), new Integer(5), new AlwaysCollide("f"), new Integer(7),
                                new AlwaysCollide("g"), new Integer(8), new AlwaysCollide("h"), new Integer(9),
                                new AlwaysCollide("i"), new Integer(10), new AlwaysCollide("j"), new Integer(11),
                                new AlwaysCollide("k"), new Integer(12), new AlwaysCollide("l"), new Integer(13)}; // fmt:
                                                                                                                  // on
                testContentAgainstHashMap(buildReference(valKeys), buildConcrete(createMap(), valKeys));

        }

        @Test
        public void testMultipleAlwaysCollideSearch() {

                Object[] valKeys = { // fmt: off
                                new AlwaysCollide("a"), new Integer(1), new AlwaysCollide("b"), new Integer(2),
                                new AlwaysCollide("c"), new Integer(3), new AlwaysCollide("d"), new Integer(4),
                                new AlwaysCollide("e"), new Integer(5), new AlwaysCollide("f"), new Integer(7),
                                new AlwaysCollide("g"), new Integer(8), new AlwaysCollide("h"), new Integer(9),
                                new AlwaysCollide("i"), new Integer(10), new AlwaysCollide("j"), new Integer(11),
                                new AlwaysCollide("k"), new Integer(12), new AlwaysCollide("l"), new Integer(13)}; // fmt:
                                                                                                                  // on
                HashMap<Object, Object> reference = buildReference(valKeys);
                Map concrete = buildConcrete(createMap(), valKeys);
                testContentAgainstHashMap(reference, concrete);

                // let's test delete of first element
                Object key = valKeys[0];
                Object value = valKeys[1];

                Assert.assertEquals(value, concrete.remove(key));
                reference.remove(key);
                testContentAgainstHashMap(reference, concrete);

                // let's test delete of last element
                key = valKeys[valKeys.length - 2];
                value = valKeys[valKeys.length - 1];

                Assert.assertTrue(concrete.containsKey(key));
                Assert.assertEquals(value, concrete.remove(key));
                reference.remove(key);
                testContentAgainstHashMap(reference, concrete);
        }

        @Test
        public void testMultipleAlwaysCollideMultiInsert() {

                Object[] valKeys = { // fmt: off
                                new AlwaysCollide("a"), new Integer(1), new AlwaysCollide("b"), new Integer(2),
                                new AlwaysCollide("c"), new Integer(3), new AlwaysCollide("d"), new Integer(4),
                                new AlwaysCollide("e"), new Integer(5), new AlwaysCollide("f"), new Integer(7),
                                new AlwaysCollide("g"), new Integer(8), new AlwaysCollide("h"), new Integer(9),
                                new AlwaysCollide("i"), new Integer(10), new AlwaysCollide("j"), new Integer(11),
                                new AlwaysCollide("k"), new Integer(12), new AlwaysCollide("l"), new Integer(13)}; // fmt:
                                                                                                                  // on
                HashMap<Object, Object> reference = buildReference(valKeys);
                Map concrete = buildConcrete(createMap(), valKeys);
                testContentAgainstHashMap(reference, concrete);

                // let's test delete of first element
                Object key = valKeys[0];
                Object value = valKeys[1];

                Assert.assertEquals(value, concrete.remove(key));
                reference.remove(key);
                testContentAgainstHashMap(reference, concrete);

                // let's put the last key again with a different value
                key = valKeys[valKeys.length - 2];
                value = new Integer(345);
                concrete.put(key, value);
                reference.put(key, value);

                Assert.assertTrue(concrete.containsKey(key));
                Assert.assertEquals(value, concrete.remove(key));
                reference.remove(key);
                // After removal the key must be gone, even though it was written twice.
                Assert.assertFalse(concrete.containsKey(key));
                testContentAgainstHashMap(reference, concrete);
        }

        @Test
        public void testReplace() {
                Map map = createMap();
                Assert.assertEquals(0, map.size());

                Object key = "key";
                Object value0 = "value0";
                map.put(key, value0);
                Assert.assertEquals(1, map.size());
                Assert.assertTrue(map.containsKey(key));
                Assert.assertEquals(value0, map.get(key));

                Object value1 = "value1";
                map.put(key, value1);
                Assert.assertEquals(1, map.size());
                Assert.assertTrue(map.containsKey(key));
                Assert.assertEquals(value1, map.get(key));

                Object value2 = "value2";
                // remove returns the value stored last, value1, and drops the size to 0 so the
                // same key can be added again.
                Assert.assertEquals(value1, map.remove(key));
                Assert.assertEquals(0, map.size());
                map.put(key, value2);

                Assert.assertEquals(1, map.size());
                Assert.assertTrue(map.containsKey(key));
                Assert.assertEquals(value2, map.get(key));
        }

        @Test
        public void testRemoveEmpty() {
                Map map = createMap();

                Assert.assertEquals(0, map.size());
                Object key = "key";
                Assert.assertFalse(map.containsKey(key));

                // Removing from an empty map returns null rather than throwing.
                Object e = map.remove(key);
                Assert.assertEquals(null, e);
        }

        // helper class
        private static class AlwaysCollide {

                String name;

                AlwaysCollide(String name) {
                        this.name = name;
                }

                /**
                 * Because the hash is constant and equals is inherited from Object, two instances
                 * with the same name are still different keys, in this map and in the reference
                 * HashMap alike.
                 */
                @Override
                public int hashCode() {
                        return 42;
                }

                @Override
                public String toString() {
                        return this.name;
                }
        }

        @Test
        public void testMultipleAlwaysCollideRemove() {

                // Six colliding keys; after the first is removed, the comparison checks that the
                // other five are still found.
                Object[] valKeys = { // fmt: off
                                new AlwaysCollide("a"), new Integer(1), new AlwaysCollide("b"), new Integer(2),
                                new AlwaysCollide("c"), new Integer(3), new AlwaysCollide("d"), new Integer(4),
                                new AlwaysCollide("e"), new Integer(5), new AlwaysCollide("f"), new Integer(7)};
                // fmt: on
                HashMap<Object, Object> reference = buildReference(valKeys);
                Map concrete = buildConcrete(createMap(), valKeys);
                testContentAgainstHashMap(reference, concrete);

                // let's test delete of first element
                Object key = valKeys[0];
                Object value = valKeys[1];

                Object e = concrete.remove(key);
                Assert.assertEquals(value, e);
                reference.remove(key);
                testContentAgainstHashMap(reference, concrete);
        }

        // Helper methods, feel free to reuse
        private static HashMap<Object, Object> buildReference(Object... objects) {
                HashMap<Object, Object> m = new HashMap<>();
                // A repeated key overwrites its earlier value, as in java.util.HashMap; an
                // odd-length array fails on objects[i + 1].
                for (int i = 0; i < objects.length; i += 2) {
                        m.put(objects[i], objects[i + 1]);
                }
                return m;
        }

        /**
         * Inserts the pairs in array order into the given map and returns that same map, so the
         * call can be nested inside testContentAgainstHashMap.
         */
        private static Map buildConcrete(Map container, Object... objects) {
                for (int i = 0; i < objects.length; i += 2) {
                        container.put(objects[i], objects[i + 1]);
                }
                return container;
        }
}

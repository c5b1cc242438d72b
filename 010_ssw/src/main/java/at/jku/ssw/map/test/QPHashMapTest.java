/*
 * Runs the shared and full-table map tests against HashMapQuadraticProbing, constructed from 12,
 * while tableSize reports PrimeNumbers.calculateTabSize(12).
 */
package at.jku.ssw.map.test;

import at.jku.ssw.map.Map;
import at.jku.ssw.util.PrimeNumbers;
import at.jku.students.map.HashMapQuadraticProbing;

public class QPHashMapTest extends SizeRestrictedMapTest {

        @Override
        Map createMap() {
                return new HashMapQuadraticProbing(12);
        }

        @Override
        public int tableSize() {
                return PrimeNumbers.calculateTabSize(12);
        }

}

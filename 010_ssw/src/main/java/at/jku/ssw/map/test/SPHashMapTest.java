/*
 * Runs only the shared map tests against HashMapSeparateChaining, sized with
 * PrimeNumbers.nextPrime(12).
 */
package at.jku.ssw.map.test;

import at.jku.ssw.map.Map;
import at.jku.ssw.util.PrimeNumbers;
import at.jku.students.map.HashMapSeparateChaining;

public class SPHashMapTest extends MapTest {

        @Override
        Map createMap() {
                return new HashMapSeparateChaining(PrimeNumbers.nextPrime(12));
        }
}

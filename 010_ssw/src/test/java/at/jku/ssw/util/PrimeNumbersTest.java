/*
 * Checks isPrime at 1, 2 and 9, nextPrime at 0 and 100, and calculateTabSize, where 12 passes the
 * primes 13 and 17, both 4k + 1, to reach 19.
 */
package at.jku.ssw.util;

import org.junit.Assert;
import org.junit.Test;

public class PrimeNumbersTest {

    @Test
    public void testPrimesAndTableSize() {
        Assert.assertFalse(PrimeNumbers.isPrime(1));
        Assert.assertTrue(PrimeNumbers.isPrime(2));
        Assert.assertFalse(PrimeNumbers.isPrime(9));
        Assert.assertEquals(2, PrimeNumbers.nextPrime(0));
        Assert.assertEquals(101, PrimeNumbers.nextPrime(100));
        // a prime of the form 4k + 3, as quadratic probing needs
        Assert.assertEquals(19, PrimeNumbers.calculateTabSize(12));
        Assert.assertEquals(23, PrimeNumbers.calculateTabSize(20));
    }
}

/*
 * Checks nextPrime on four values, including 0 and 1, which both map to the first prime, 2.
 */
package at.jku.ssw;

import org.junit.Assert;
import org.junit.Test;

public class PrimeNumbersTest {

	@Test
	public void testNextPrime() {
		Assert.assertEquals(2, PrimeNumbers.nextPrime(0));
		Assert.assertEquals(2, PrimeNumbers.nextPrime(1));
		Assert.assertEquals(17, PrimeNumbers.nextPrime(14));
		Assert.assertEquals(101, PrimeNumbers.nextPrime(100));
	}
}

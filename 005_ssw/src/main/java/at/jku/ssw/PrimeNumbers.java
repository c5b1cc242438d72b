/*
 * Finds primes with a cached sieve that is rebuilt at twice the size whenever a number beyond it
 * is queried.
 */
package at.jku.ssw;

/**
 * Task: Calculate a list of prime numbers using a sieve.
 */
public class PrimeNumbers {
	private static boolean[] primes = new boolean[0];

	public static int nextPrime(int from) {
		// Returns from itself when it is prime; nextPrime(8) builds a 16-entry sieve and returns
		// 11.
		while (!isPrime(from))
			from=from+1;
		return from;
	}

	private static boolean isPrime(int n) {
		if (n < 2) return false;
		if(n>=primes.length) calculate(2*n);
		return primes[n];
	}

	private static void calculate(int n) {
		primes=new boolean[n];
		for (int k=1;k<n;k++) {
			primes[k]=true;
		}
		for (int k=2;k<n;k++){
			if(primes[k]) { // k is prime
				for (int i=2*k;i<n;i=i+k){
					primes[i]=false;
				}
			}
		}
	}

	private static void print() {
		for (int i = 0; i < primes.length; i++) {
			System.out.println(i + ": " + primes[i]);
		}
	}
}

/*
 * Tests primality against a shared sieve of Eratosthenes, rebuilt at twice the queried size
 * whenever a larger number is asked; the search methods step upward until it says prime.
 */
package at.jku.ssw.util;

import java.util.Arrays;

public class PrimeNumbers {
    private static boolean[] primes = new boolean[0];

    public static int nextPrime(int number) {
        for (; !isPrime(number); number++) ;
        return number;
    }

    public static boolean isPrime(int n) {
        // numbers below 2 are never prime
        if (n < 2) return false;
        if (n >= primes.length) calculate(2 * n);
        return primes[n];
    }

    private static void calculate(int n) {
        primes = new boolean[n];
        Arrays.fill(primes, 0, n, true);

        for (int i = 2; i < n; i++)
            if (primes[i])
                for (int j = 2 * i; j < n; j += i)
                    primes[j] = false;
    }

    public static int calculateTabSize(int approx) {
        // Smallest x with 3+4x at least approx; approx 20 gives x=5, and 23 is prime.
        int x = (int) Math.ceil((approx - 3) / 4.0);
        for (; !isPrime(3 + 4 * x); x++);
        return 3 + 4 * x;
    }

}

package at.jku.ssw.map;

public class HashMapUtil {
    // positive result for modulus operation for negative arguments
    // require that modulus is positive
    public static int mod(int arg, int modulus) {
        return (arg % modulus + modulus) % modulus;
    }
}

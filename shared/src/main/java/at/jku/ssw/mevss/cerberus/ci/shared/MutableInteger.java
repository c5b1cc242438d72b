/*
 * Holds an int in a public field that lambdas and callees can update.
 */
package at.jku.ssw.mevss.cerberus.ci.shared;

public class MutableInteger {

    public int value;
}

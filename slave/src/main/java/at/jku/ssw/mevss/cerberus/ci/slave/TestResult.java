/*
 * Declares an empty TestResult class with no fields or methods.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

public class TestResult {
	
	
	
}

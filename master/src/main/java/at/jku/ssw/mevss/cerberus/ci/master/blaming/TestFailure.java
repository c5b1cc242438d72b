/*
 * Value pair of build environment and test name that can serve as a hash key: equality and hash
 * both depend on the two fields, and the hash combines them by XOR.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;

public class TestFailure {
    public final BuildEnvironment env;
    public final String test;

    public TestFailure(BuildEnvironment env, String test) {
        this.env = env;
        this.test = test;
    }

    @Override
    public int hashCode() {
        return env.hashCode() ^ test.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // Requires an exact class match, so a subclass instance never equals this one; null fields
        // throw NullPointerException here and in hashCode.
        if (obj == null || !getClass().equals(obj.getClass()))
            return false;

        TestFailure that = (TestFailure) obj;

        return env.equals(that.env) && test.equals(that.test);
    }

    @Override
    public String toString() {
        return "Failure on " + env + ": " + test;
    }
}

/*
 * Named test parsed from a test entry: its name and its command split on spaces.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

public class ConfigTest {
    public String name;
    public String[] command;
}

/*
 * Named performance run parsed from a performance entry: its name and its command split on spaces.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

public class ConfigPerformance {
    public String name;
    public String[] command;
}

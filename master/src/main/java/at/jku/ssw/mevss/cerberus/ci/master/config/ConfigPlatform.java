/*
 * Platform entry from the config: operating system, architecture, address length and build command
 * split on spaces.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

public class ConfigPlatform {
    public String os;
    public String architecture;
    public int addressLength;
    public String[] buildCommand;
}

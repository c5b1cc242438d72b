/*
 * Plain mutable holder for two string settings with no behaviour of its own.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

public class ConfigBuildTools {
    public String path;
    public String src;
}

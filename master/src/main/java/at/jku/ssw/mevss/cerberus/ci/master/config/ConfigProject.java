/*
 * Root of a parsed project configuration. parseConfig reads a file through Scanner and Parser and
 * returns the filled object, whose fields mirror the sections Parser reads.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

import java.io.File;
import java.io.IOException;
import java.util.stream.Stream;

public class ConfigProject {
    public File file;
    /**
     * Parser sets this to the file's last-modified time, which File reports as 0 when it cannot be
     * read.
     */
    public long revision;

    public String name;
    public boolean publish;
    public int capacity;
    public int history;
    public ConfigDirectory[] src;
    public String working;
    public ConfigPlatform[] platforms;
    public ConfigTest[] tests;
    public ConfigPerformance[] performances;
    public ConfigDeployment deploy;
    public ConfigSchedule[] schedules;
    public String[] reactiveTests;
    public String[] reactivePerformances;

    /**
     * Searches only the top-level src entries for the name given as working, not their children;
     * returns null when src is null or no name matches.
     */
    public ConfigDirectory getWorkingConfigDirectory() {
        return src == null ? null : Stream.of(src).filter(x -> x.name.equals(working)).findAny().orElse(null);
    }

    public static ConfigProject parseConfig(File file) throws IOException {
        try (Scanner scanner = new Scanner(file); Parser parser = new Parser(scanner)) { // closed also if the parser cannot read its first token
            return parser.parse();
        }
    }
}

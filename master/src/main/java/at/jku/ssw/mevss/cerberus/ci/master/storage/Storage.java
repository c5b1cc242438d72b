/*
 * Keeps builds on disk under a base directory, one subdirectory per numeric build id. Each holds
 * an "about" file with name, time and test lists, a "revisions" file, and one directory per
 * environment containing its own "about" file of appended result lines, the build directory, logs,
 * and tests and performance subdirectories. writeNewBuildMeta must run first for a build, since it
 * is the only method that creates the build directory; the entry writers then append results.
 * Listeners hear of each added, changed or removed build environment, and at construction repair
 * drops unfinished environments before cleanup strips or deletes the oldest builds.
 */
package at.jku.ssw.mevss.cerberus.ci.master.storage;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;
import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.io.ZipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class Storage {
    /**
     * The base directory where everything is stored.
     */
    private final File base;
    /**
     * The possible target environments.
     */
    private final BuildEnvironment[] envs;
    /**
     * The number of builds kept with all their files.
     */
    private final int capacity;
    /**
     * The history size (in number of builds).
     */
    private final int history;
    /**
     * All the listeners for changes in the storage.
     */
    private final List<StorageListener> listeners = Collections.synchronizedList(new CopyOnWriteArrayList<>());

    /**
     * A negative capacity or history switches the matching limit off in cleanup. repair runs
     * first, so builds left without any complete environment are gone before the limits count
     * builds.
     */
    public Storage(File base, BuildEnvironment[] envs, int capacity, int history) throws IOException {
        this.base = base;
        this.envs = envs;
        this.capacity = capacity;
        this.history = history;

        base.mkdirs(); // ensure existence
        this.repair(); // remove incomplete builds
        this.cleanup(); // apply capacity and history limits
    }

    /**
     * Returns a copy so callers cannot swap entries of this storage's array; the environment
     * objects themselves are shared.
     */
    public BuildEnvironment[] getEnvironments() {
        return envs.clone();
    }

    /**
     * Null listeners are ignored. The list is copy-on-write, so the notification loops iterate
     * over a snapshot and do not fail if a listener is added or removed meanwhile.
     */
    public void addListener(StorageListener l) {
        if (l != null) {
            this.listeners.add(l);
        }
    }

    public void removeListener(StorageListener l) {
        if (l != null) {
            this.listeners.remove(l);
        }
    }

    public File getBase() {
        return this.base;
    }

    /**
     * The directory is named by the decimal id, for example base/42; getBuilds parses these names
     * back, so it expects every entry of base to be named this way.
     */
    public File getDirectory(long id) {
        return new File(this.getBase() + File.separator + id);
    }

    private File getMetaFile(long id) {
        return new File(this.getDirectory(id) + File.separator + "about");
    }

    private File getRevisionFile(long id) {
        return new File(this.getDirectory(id) + File.separator + "revisions");
    }

    /**
     * Creates the environment directory as a side effect. Code that only checks for an environment
     * must pass false, as getEnvironments(id) does, because the existence of this directory is
     * what marks an environment as part of a build.
     */
    private File getEnvDirectory(long id, BuildEnvironment env) {
        return this.getEnvDirectory(id, env, true);
    }

    private File getEnvDirectory(long id, BuildEnvironment env, boolean create) {
        // For an environment with os "linux", arch "amd64" and length 64 the name is
        // "linux_amd64_64". With create set, mkdir only makes this last level, so nothing is
        // created when the build directory itself is absent.
        File result = new File(this.getDirectory(id) + File.separator + toString(env));
        if (create) {
            result.mkdir();
        }
        return result;
    }

    /**
     * Passes false, so looking up results of an environment the build never had finds no file
     * instead of creating its directory.
     */
    private File getEnvMetaFile(long id, BuildEnvironment env) {
        return new File(this.getEnvDirectory(id, env, false) + File.separator + "about");
    }

    /**
     * The environment directory is created whatever create says; the flag only governs the build
     * subdirectory.
     */
    public File getBuildDirectory(long id, BuildEnvironment env, boolean create) {
        File result = new File(this.getEnvDirectory(id, env) + File.separator + "build");
        if (create) {
            result.mkdir();
        }
        return result;
    }

    public File getBuildLogFile(long id, BuildEnvironment env) {
        return new File(this.getEnvDirectory(id, env) + File.separator + "build.log");
    }

    private File getTestsDirectory(long id, BuildEnvironment env) {
        File result = new File(this.getEnvDirectory(id, env) + File.separator + "tests");
        result.mkdir(); // not the build's directories, if it is not there
        return result;
    }

    public File getTestDirectory(long id, BuildEnvironment env, String name, boolean create) {
        File result = new File(this.getTestsDirectory(id, env) + File.separator + name);
        if (create) {
            result.mkdir();
        }
        return result;
    }

    /**
     * The log and data files sit in the tests directory beside the test's own directory, e.g.
     * tests/unit.log next to tests/unit.
     */
    public File getTestLogFile(long id, BuildEnvironment env, String name) {
        return new File(this.getTestsDirectory(id, env) + File.separator + name + ".log");
    }

    public File getTestDataFile(long id, BuildEnvironment env, String name) {
        return new File(this.getTestsDirectory(id, env) + File.separator + name + ".data");
    }

    private static String toString(BuildEnvironment env) {
        return env.os + "_" + env.arch + "_" + env.length;
    }

    /**
     * The id is written as the time, and getTime reads it back as milliseconds since the epoch.
     * The envs parameter, not the field, decides which environment directories are made. Listeners
     * get added for every environment only after both files and all environment directories exist,
     * so they can read the metadata at once.
     */
    public void writeNewBuildMeta(long id, Map<String, Long> revisions, String name, BuildEnvironment[] envs, String[] functionalTests, String[] performanceTests) throws IOException {
        this.getDirectory(id).mkdirs(); // made here only: reading a build that is not there must not make it
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(this.getMetaFile(id)))) {
            writer.write("time=" + id + "\n");
            writer.write("name=" + name + "\n");
            // Test names are joined with commas: {"a","b"} gives "tests=a,b", and an empty array
            // gives "tests=", which getFunctionalTests turns back into an empty array.
            writer.write("tests=" + getStringList(functionalTests) + "\n");
            writer.write("performances=" + getStringList(performanceTests) + "\n");
        }
        // One repository per line, e.g. "core=42"; getRevisions splits each line at its first '='.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(this.getRevisionFile(id)))) {
            for (String repoName : revisions.keySet()) {
                writer.write(repoName + "=" + revisions.get(repoName) + "\n");
            }
        }
        // These empty environment directories are what getEnvironments(id) reports. Until
        // writeBuildEntry adds a build= line, repair removes them on the next start.
        for (BuildEnvironment env : envs) {
            this.getEnvDirectory(id, env, true);
        }
        for (StorageListener l : listeners) {
            for (BuildEnvironment env : envs) {
                l.added(id, env);
            }
        }
    }

    private String getStringList(String[] tests) {
        StringBuilder string = new StringBuilder();
        for (int i = 0; i < tests.length; i++) {
            if (i > 0) {
                string.append(",");
            }
            string.append(tests[i]);
        }
        return string.toString();
    }

    /**
     * Appends to the environment's about file, creating it on first write, so build, test and
     * performance entries accumulate as lines such as "build=true". Listeners are told only after
     * the file is closed.
     */
    public void writeBuildEntry(long id, BuildEnvironment env, boolean success) throws IOException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(this.getEnvMetaFile(id, env), true))) {
            writer.write("build=" + success + "\n");
        }
        this.fireBuildChanged(id, env);
    }

    /**
     * Capabilities other than the two test kinds write nothing.
     */
    public void writeActionEntry(long id, BuildEnvironment env, Capability capability, String action, boolean success) throws IOException {
        switch (capability) {

            case PERFORMANCE_TEST:
                this.writePerformanceTestEntry(id, env, action, success);
                break;

            case FUNCTIONAL_TEST:
                this.writeTestEntry(id, env, action, success);
                break;
            default:
                assert false;

        }
    }

    public void writeTestEntry(long id, BuildEnvironment env, String name, boolean success) throws IOException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(this.getEnvMetaFile(id, env), true))) {
            // The prefix keeps test keys apart from "build" and from performance keys: a failing
            // test "unit" gives "test_unit=false".
            writer.write("test_" + name + "=" + success + "\n");
        }
        this.fireBuildChanged(id, env);
    }

    public void writePerformanceTestEntry(long id, BuildEnvironment env, String name, boolean success) throws IOException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(this.getEnvMetaFile(id, env), true))) {
            writer.write("performance_" + name + "=" + success + "\n");
        }
        this.fireBuildChanged(id, env);
    }

    private void fireBuildChanged(long id, BuildEnvironment env) {
        for (StorageListener l : listeners) {
            l.changed(id, env);
        }
    }

    /**
     * Sorted ascending, so the oldest ids come first; cleanup relies on this to clear and delete
     * from the front. Long.parseLong throws NumberFormatException for any entry of base whose name
     * is not a number.
     */
    public long[] getBuilds() {
        return Arrays.stream(this.base.listFiles())
                     .map(f -> f.getName())
                     .mapToLong(n -> Long.parseLong(n))
                     .sorted()
                     .toArray();
    }

    /**
     * Gives null when the build has no about file.
     */
    public String getName(long id) throws IOException {
        return getValue(this.getMetaFile(id), "name", value -> value);
    }

    public Date getTime(long id) throws IOException {
        return getValue(this.getMetaFile(id), "time", value -> new Date(Long.parseLong(value)));
    }

    /**
     * Only configured environments are reported, and only those whose directory exists; reading
     * never creates it.
     */
    public BuildEnvironment[] getEnvironments(long id) {
        return Arrays.stream(this.envs)
                     .filter(env -> this.getEnvDirectory(id, env, false).exists())
                     .toArray(l -> new BuildEnvironment[l]);
    }

    public String[] getFunctionalTests(long id) throws IOException {
        String[] tests = getValue(this.getMetaFile(id), "tests", value -> value.split(","));
        if (tests == null) {
            tests = new String[0];
        }
        // Splitting "" yields one empty string, so empty entries are filtered out to give an empty
        // array.
        return Arrays.stream(tests).filter(test -> test.length() > 0).toArray(l -> new String[l]);
    }

    public String[] getPerformanceTests(long id) throws IOException {
        String[] tests = getValue(this.getMetaFile(id), "performances", value -> value.split(","));
        if (tests == null) {
            tests = new String[0];
        }
        return Arrays.stream(tests).filter(test -> test.length() > 0).toArray(l -> new String[l]);
    }

    /**
     * Unlike the other readers, a missing revisions file is not turned into an empty result:
     * FileReader throws FileNotFoundException to the caller.
     */
    public Map<String, Long> getRevisions(long id) throws IOException {
        Map<String, Long> result = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new FileReader(this.getRevisionFile(id)))) {
            String line = in.readLine();
            while (line != null) {

                int index = line.indexOf("=");
                String repository = line.substring(0, index);
                String value = line.substring(index + 1, line.length());
                long revision = Long.parseLong(value);
                result.put(repository, revision);

                line = in.readLine();
            }
        }
        return result;
    }

    /**
     * Three states: true or false once an entry was written, null when the file is missing or the
     * value is empty. Boolean.parseBoolean gives false for anything but "true", ignoring case.
     */
    public Boolean getBuildResult(long id, BuildEnvironment env) throws IOException {
        return getValue(this.getEnvMetaFile(id, env), "build", value -> value.length() != 0 ? Boolean.parseBoolean(value) : null);
    }

    public Boolean getFunctionalTestResult(long id, BuildEnvironment env, String name) throws IOException {
        return getValue(this.getEnvMetaFile(id, env), "test_" + name, value -> value.length() != 0 ? Boolean.parseBoolean(value) : null);
    }

    public Boolean getPerformanceTestResult(long id, BuildEnvironment env, String name) throws IOException {
        return getValue(this.getEnvMetaFile(id, env), "performance_" + name, value -> value.length() != 0 ? Boolean.parseBoolean(value) : null);
    }


    /**
     * Only a missing file is mapped to null; other IOExceptions reach the caller.
     */
    private static <T> T getValue(File file, String key, Function<String, T> parser) throws IOException {
        try {
            return FileUtil.readPropertyValue(file, key, false, parser, null);
        } catch (FileNotFoundException fnfe) {
            return null;
        }
    }

    /**
     * An environment counts as damaged when its build result is null or unreadable, meaning no
     * build= entry was ever written, and its directory is deleted. The environment list is read
     * again afterwards, so a build left with none is deleted whole.
     */
    private void repair() {
        for (long id : this.getBuilds()) {
            for (BuildEnvironment env : this.getEnvironments(id)) {
                boolean damaged;

                try {
                    damaged = (this.getBuildResult(id, env) == null);
                } catch (IOException e) {
                    damaged = true;
                }
                if (damaged) {
                    // something wrong with this directory, remove
                    FileUtil.deleteTree(this.getEnvDirectory(id, env));
                }
            }

            if (this.getEnvironments(id).length == 0) {
                // no environments here, remove
                FileUtil.deleteTree(this.getDirectory(id));
            }
        }
    }

    /**
     * File endings passed to FileUtil.deleteFilesInTree when a test directory is cleared;
     * performance directories add ".zip" to the same list.
     */
    private static final String[] KEEP_FILES_TEST = {".log", ".result", ".result.best", ".result.all", ".result.global", ".err", ".csv", ".out"};
    private static final String[] KEEP_FILES_PERFORMANCE = ArraysUtil.append(String.class, KEEP_FILES_TEST, ".zip");

    /**
     * Clears the builds beyond capacity, keeping only logs and results, and deletes the builds beyond history.
     */
    public void cleanup() {

        // Worked case with 10 builds, capacity 3 and history 5: the first loop clears the 7
        // oldest, the second deletes the 5 oldest, leaving 2 cleared and 3 complete builds. A
        // limit at least as large as the number of builds makes its loop run zero times.
        if (this.capacity >= 0) {
            long[] builds = this.getBuilds();
            for (int index = 0; index < builds.length - this.capacity; index++) {
                this.clear(builds[index]);
            }
        }

        if (this.history >= 0) {
            long[] builds = this.getBuilds();
            for (int index = 0; index < builds.length - this.history; index++) {
                this.delete(builds[index]);
            }
        }
    }

    /**
     * Listeners are told per environment before the files go, because getEnvironments finds
     * environments by their directories and would report none afterwards.
     */
    public void delete(long id) {
        for (BuildEnvironment env : this.getEnvironments(id)) {
            this.listeners.stream().forEach(l -> l.removed(id, env));
        }
        FileUtil.deleteTree(this.getDirectory(id));
    }

    /**
     * The build directory is passed with no endings, while test and performance directories pass
     * their endings lists.
     */
    private void clear(long id) {
        for (BuildEnvironment env : this.getEnvironments(id)) {

            clearAndArchive(this.getBuildDirectory(id, env, false));

            try {
                for (String test : this.getFunctionalTests(id)) {
                    clearAndArchive(this.getTestDirectory(id, env, test, false), KEEP_FILES_TEST);
                }
            } catch (IOException e) {
                // unreadable build metadata, leave the test directories as they are
            }

            try {
                for (String test : this.getPerformanceTests(id)) {
                    clearAndArchive(this.getPerformanceDirectory(id, env, test, false), KEEP_FILES_PERFORMANCE);
                }
            } catch (IOException e) {
                // unreadable build metadata, leave the performance directories as they are
            }
        }
    }

    /**
     * Does nothing for a path that is not a directory, such as an action that never ran.
     */
    private void clearAndArchive(File file, String... endings) {
        if (file.isDirectory()) {
            FileUtil.deleteFilesInTree(file, endings);
            ZipUtil.toZip(file);
        }
    }

    /**
     * Lists every configured environment for each build, so one absent from a build shows as null.
     */
    @Override
    public String toString() {
        try {
            StringBuilder string = new StringBuilder();
            for (long build : this.getBuilds()) {
                string.append(build + ":\n");
                for (BuildEnvironment env : this.envs) {
                    string.append("\t" + env + ": " + this.getBuildResult(build, env) + "\n");
                }
            }
            return string.toString();
        } catch (IOException e) {
            return "error reading data";
        }

    }

    /**
     * Capabilities other than the two test kinds give null here and in getActionLogFile, while
     * getActionDataFile throws FileNotFoundException instead.
     */
    public File getActionDirectory(long id, BuildEnvironment env, Capability responsibility, String action, boolean create) {
        switch (responsibility) {

            case PERFORMANCE_TEST:
                return this.getPerformanceDirectory(id, env, action, create);

            case FUNCTIONAL_TEST:
                return this.getTestDirectory(id, env, action, create);
        }
        return null;
    }


    private File getPerformanceDirectory(long id, BuildEnvironment env) {
        File result = new File(this.getEnvDirectory(id, env) + File.separator + "performance");
        result.mkdir(); // not the build's directories, if it is not there
        return result;
    }

    public File getPerformanceDirectory(long id, BuildEnvironment env, String action, boolean create) {
        File result = new File(this.getPerformanceDirectory(id, env) + File.separator + action);
        if (create) {
            result.mkdir();
        }
        return result;
    }


    public File getActionLogFile(long id, BuildEnvironment env, Capability responsibility, String action) {
        switch (responsibility) {

            case PERFORMANCE_TEST:
                return this.getPerformanceLogFile(id, env, action);

            case FUNCTIONAL_TEST:
                return this.getTestLogFile(id, env, action);
        }
        return null;
    }

    /**
     * Performance log and data files sit in the performance directory beside each action's own
     * directory, e.g. performance/bench.log next to performance/bench.
     */
    public File getPerformanceLogFile(long id, BuildEnvironment env, String name) {
        return new File(this.getPerformanceDirectory(id, env) + File.separator + name + ".log");
    }

    public File getPerformanceDataFile(long id, BuildEnvironment env, String name) {
        return new File(this.getPerformanceDirectory(id, env) + File.separator + name + ".data");
    }


    public File getActionDataFile(long id, BuildEnvironment env, String action, Capability responsibility)
            throws FileNotFoundException {
        switch (responsibility) {

            case PERFORMANCE_TEST:
                return this.getPerformanceDataFile(id, env, action);

            case FUNCTIONAL_TEST:
                return this.getTestDataFile(id, env, action);
        }
        throw new FileNotFoundException("No data file defined for given responsibility");
    }
}

/*
 * Recursive-descent parser for the project configuration that works with one token of lookahead:
 * la is the next token, t the one just consumed, and scan shifts la into t before reading a new
 * token. check demands a token type and consumes it, so a value is always read from t right after
 * check(STRING) or check(NUMBER). parse walks a fixed order of header, src, working directory,
 * platforms, tests, performances, optional deploy, schedules, reactive tests, reactive
 * performances, closing brace and EOF. A wrong token throws IOException with la's row and column.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static at.jku.ssw.mevss.cerberus.ci.master.config.TokenType.*;

public class Parser implements AutoCloseable {
    private final Scanner scanner;
    private Token la;
    private Token t;


    /**
     * Reads the first token at once so la is valid before any parse method looks at it; scanner
     * errors therefore surface from the constructor.
     */
    public Parser(Scanner scanner) throws IOException {
        this.scanner = scanner;
        this.t = null;
        this.la = null;

        // read first token
        scan();
    }

    /**
     * The parameter shadows the field t. The message reports la, the token that failed, and only a
     * match advances.
     */
    private void check(TokenType t) throws IOException {
        if (la.type != t) {
            throw new IOException("Unexpected token: " + la + " (expected " + t + ") @ " + la.row + ":" + la.col);
        }
        scan();
    }

    private void scan() throws IOException {
        t = la;
        la = scanner.next();
    }

    public ConfigProject parse() throws IOException {
        ConfigProject project = new ConfigProject();
        project.file = scanner.getSource();
        project.revision = project.file.lastModified();

        check(TokenType.PROJECT);
        check(STRING);
        project.name = t.value;

        // Optional header clauses must come in the order capacity, history, publish; for example,
        // HISTORY 5 alone gives capacity -1, history 5 and publish false. Integer.parseInt throws
        // NumberFormatException, not IOException, if the number text is not an int.
        if (la.type == CAPACITY) {
            scan();
            check(NUMBER);
            project.capacity = Integer.parseInt(t.value);
        } else {
            project.capacity = -1;
        }

        if (la.type == HISTORY) {
            scan();
            check(NUMBER);
            project.history = Integer.parseInt(t.value);
        } else {
            project.history = -1;
        }

        if (la.type == PUBLISH) {
            scan();
            project.publish = true;
        } else {
            project.publish = false;
        }

        // Every section inside the braces is required and in this order, even when empty, except
        // deploy; a missing section fails at its check.
        check(L_BRACE);
        project.src = parseSrc();
        check(WORKING_DIRECTORY);
        check(STRING);
        project.working = t.value;
        project.platforms = parsePlatforms();
        project.tests = parseTests();
        project.performances = parsePerformances();
        project.deploy = parseDeployment();
        project.schedules = parseSchedules();
        project.reactiveTests = parseReactiveTests();
        project.reactivePerformances = parseReactivePerformances();
        check(R_BRACE);

        // Rejects any tokens after the closing brace.
        check(EOF);

        return project;
    }

    private String[] parseReactivePerformances() throws IOException {
        check(REACTIVE_PERFORMANCES);
        return parseStringList();
    }

    private ConfigDirectory[] parseSrc() throws IOException {
        check(SRC);
        return parseSrcDirectories();
    }

    /**
     * Reads zero or more DIRECTORY entries between braces; empty braces give an empty array, not
     * null.
     */
    private ConfigDirectory[] parseSrcDirectories() throws IOException {
        List<ConfigDirectory> dirs = new ArrayList<>();
        check(L_BRACE);
        while (la.type == DIRECTORY)
            dirs.add(parseSrcDirectory());
        check(R_BRACE);
        return dirs.toArray(new ConfigDirectory[dirs.size()]);
    }

    /**
     * Each entry is DIRECTORY, an optional name, an optional REPOSITORY clause with optional
     * BRANCH and MAP, then optional nested braces, in that order.
     */
    private ConfigDirectory parseSrcDirectory() throws IOException {
        ConfigDirectory result = new ConfigDirectory();
        check(DIRECTORY);
        if (la.type == STRING) {
            check(STRING);
            result.name = t.value;
        }

        if (la.type == REPOSITORY) {
            check(REPOSITORY);
            switch (la.type) {
                case SVN:
                case HG:
                case CERBERUS:
                case DIRECTORY:
                    // The consumed keyword's text becomes the type. Any other token after
                    // REPOSITORY throws an IOException with no message.
                    scan();
                    result.type = t.value;
                    check(STRING);
                    result.url = t.value;
                    // Only a relative url whose type text is directory is resolved against the
                    // config file's folder; for example, url lib in /cfg/p.txt becomes /cfg/lib
                    // where the separator is /.
                    if (result.type.equals("directory") && !new File(result.url).isAbsolute()) result.url = scanner.getSource().getAbsoluteFile().getParent() + File.separator + result.url;

                    if (la.type == BRANCH) {
                        scan();
                        check(STRING);
                        result.branch = t.value;
                    }
                    if (la.type == MAP) {
                        scan();
                        check(STRING);
                        result.map = t.value;
                        // lib becomes lib/, so map always ends with a slash.
                        if (!result.map.endsWith("/")) result.map += "/";
                    }
                    break;
                default:
                    throw new IOException();
            }
        } else {
            // Without a repository clause, url, branch and map stay null.
            result.type = "none";
        }
        if (la.type == L_BRACE) result.children = parseSrcDirectories();
        // The name falls back to the url's last /-separated part: a/b/lib gives lib, and a url
        // ending in / gives an empty name. The error position comes from t, the last consumed
        // token.
        if (result.name == null) {
            if (result.url == null) throw new IOException("Directory without name or repository @ " + t.row + ":" + t.col);
            result.name = result.url.substring(result.url.lastIndexOf('/') + 1);
        }
        return result;
    }

    private ConfigPlatform[] parsePlatforms() throws IOException {
        List<ConfigPlatform> result = new ArrayList<>();
        check(PLATFORMS);
        check(L_BRACE);
        // Each platform is os, architecture, address length and build command. The command is
        // split on single spaces, so make -j 4 gives make, -j and 4, and quoted spaces are not
        // kept together.
        while (la.type == PLATFORM) {
            ConfigPlatform platform = new ConfigPlatform();
            check(PLATFORM);
            check(STRING);
            platform.os = t.value;
            check(STRING);
            platform.architecture = t.value;
            check(NUMBER);
            platform.addressLength = Integer.parseInt(t.value);
            check(STRING);
            platform.buildCommand = t.value.split(" ");
            result.add(platform);
        }
        check(R_BRACE);
        return result.toArray(new ConfigPlatform[result.size()]);
    }

    /**
     * Reads zero or more TEST entries, each a name string followed by a command string.
     */
    private ConfigTest[] parseTests() throws IOException {
        List<ConfigTest> result = new ArrayList<>();
        check(TESTS);
        check(L_BRACE);
        while (la.type == TEST) result.add(parseTest());
        check(R_BRACE);
        return result.toArray(new ConfigTest[result.size()]);
    }

    private ConfigPerformance[] parsePerformances() throws IOException {
        List<ConfigPerformance> result = new ArrayList<>();
        check(PERFORMANCES);
        check(L_BRACE);
        while (la.type == PERFORMANCE) result.add(parsePerformance());
        check(R_BRACE);
        return result.toArray(new ConfigPerformance[result.size()]);
    }

    /**
     * The whole clause is optional and yields null when absent; the location is used as written,
     * unlike relative directory urls.
     */
    private ConfigDeployment parseDeployment() throws IOException {
        if (la.type == DEPLOY) {
            scan();
            ConfigDeployment result = new ConfigDeployment();
            check(STRING);
            result.location = new File(t.value);
            check(STRING);
            result.command = t.value.split(" ");
            return result;
        } else return null;
    }

    private ConfigPerformance parsePerformance() throws IOException {
        ConfigPerformance result = new ConfigPerformance();
        check(PERFORMANCE);
        check(STRING);
        result.name = t.value;
        check(STRING);
        result.command = t.value.split(" ");
        return result;
    }

    private ConfigTest parseTest() throws IOException {
        ConfigTest result = new ConfigTest();
        check(TEST);
        check(STRING);
        result.name = t.value;
        check(STRING);
        result.command = t.value.split(" ");
        return result;
    }

    /**
     * Loops until the lookahead is not a schedule keyword, and then it must be R_BRACE. The token
     * order per kind is DAILY name hour COLON minute; WEEKLY name day_of_week hour COLON minute;
     * MONTHLY name day_of_month day_of_week hour COLON minute. Each kind then takes a test list, a
     * performance list and an optional DEPLOY.
     */
    private ConfigSchedule[] parseSchedules() throws IOException {
        List<ConfigSchedule> result = new ArrayList<>();
        check(SCHEDULES);
        check(L_BRACE);
        schedules:
        while (true) {
            // A fresh object is made on each pass. Day fields that a kind does not read stay 0,
            // and deploy stays false unless DEPLOY follows.
            ConfigSchedule schedule = new ConfigSchedule();
            switch (la.type) {
                case DAILY:
                    check(DAILY);
                    schedule.type = "daily";
                    check(STRING);
                    schedule.name = t.value;
                    check(NUMBER);
                    schedule.hours = Integer.parseInt(t.value);
                    check(COLON);
                    check(NUMBER);
                    schedule.minutes = Integer.parseInt(t.value);
                    schedule.tests = parseStringList();
                    schedule.performances = parseStringList();
                    if (la.type == DEPLOY) {
                        check(DEPLOY);
                        schedule.deploy = true;
                    }
                    break;
                case WEEKLY:
                    check(WEEKLY);
                    schedule.type = "weekly";
                    check(STRING);
                    schedule.name = t.value;
                    check(NUMBER);
                    schedule.day_of_week = Integer.parseInt(t.value);
                    check(NUMBER);
                    schedule.hours = Integer.parseInt(t.value);
                    check(COLON);
                    check(NUMBER);
                    schedule.minutes = Integer.parseInt(t.value);
                    schedule.tests = parseStringList();
                    schedule.performances = parseStringList();
                    if (la.type == DEPLOY) {
                        check(DEPLOY);
                        schedule.deploy = true;
                    }
                    break;
                case MONTHLY:
                    check(MONTHLY);
                    schedule.type = "monthly";
                    check(STRING);
                    schedule.name = t.value;
                    check(NUMBER);
                    schedule.day_of_month = Integer.parseInt(t.value);
                    check(NUMBER);
                    schedule.day_of_week = Integer.parseInt(t.value);
                    check(NUMBER);
                    schedule.hours = Integer.parseInt(t.value);
                    check(COLON);
                    check(NUMBER);
                    schedule.minutes = Integer.parseInt(t.value);
                    schedule.tests = parseStringList();
                    schedule.performances = parseStringList();
                    if (la.type == DEPLOY) {
                        check(DEPLOY);
                        schedule.deploy = true;
                    }
                    break;
                // The R_BRACE is consumed before leaving the labeled loop. Any other token makes
                // check throw, so an unknown keyword is reported as an expected R_BRACE.
                default: check(R_BRACE); break schedules;
            }
            result.add(schedule);
        }
        return result.toArray(new ConfigSchedule[result.size()]);
    }

    private String[] parseReactiveTests() throws IOException {
        check(REACTIVE_TESTS);
        return parseStringList();
    }

    /**
     * Reads braces around zero or more comma-separated strings, such as { "a", "b" }. A comma must
     * be followed by a string, so a trailing comma throws.
     */
    private String[] parseStringList() throws IOException {
        List<String> strings = new ArrayList<>();
        check(L_BRACE);
        if (la.type == STRING) {
            check(STRING);
            strings.add(t.value);
            while (la.type == COMMA) {
                check(COMMA);
                check(STRING);
                strings.add(t.value);
            }
        }
        check(R_BRACE);
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Closing the parser closes the scanner it was given.
     */
    @Override
    public void close() throws IOException {
        scanner.close();
    }
}

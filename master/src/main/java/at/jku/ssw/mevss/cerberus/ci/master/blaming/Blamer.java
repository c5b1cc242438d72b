/*
 * Works out which authors' commits probably caused the problems of one build: build errors,
 * functional test failures or performance test failures. For each problem found in the build, it
 * walks back to the newest earlier build without that problem and collects the repository changes
 * between the two builds' revisions. It then narrows those changes with a reason check for that
 * kind of problem. The resulting map from problem to changes is split per author and handed to a
 * JudgementConsumer. All three kinds share one generic algorithm and differ only in the retriever,
 * checker and reason-check method references passed in, which subclasses can override.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;
import at.jku.ssw.mevss.cerberus.ci.master.repository.Change;
import at.jku.ssw.mevss.cerberus.ci.master.repository.Repository;
import at.jku.ssw.mevss.cerberus.ci.master.repository.RepositoryException;
import at.jku.ssw.mevss.cerberus.ci.master.storage.Storage;
import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class Blamer {
    /**
     * Each failed build log goes through all three parsers, and all their results are kept.
     */
    private static final ErrorParser[] BUILD_ERROR_PARSERS = new ErrorParser[] {
        new javacErrorParser(), new gccErrorParser(), new clErrorParser()
    };
    
    protected final Logger logger;
    private final Storage storage;
    private final Map<String,Repository> repositories;

    public Blamer(String name, Storage storage, Map<String,Repository> repositories) {
        this.logger = Logger.getLogger("cerberus.blaming." + name);

        this.storage = storage;
        this.repositories = repositories;
    }
    
    protected Storage getStorage() {
        return this.storage;
    }
    
    
    /**
     * Receives one author, or "admin", with the problems assigned to them, each mapped to the
     * changes that link that author to it; the array is empty when no change could be linked.
     */
    @FunctionalInterface
    public interface JudgementConsumer<P> {
        public void judge(String author, Map<P,Change[]> problems);
    }

    /**
     * The non-short-circuit | makes sure test failures are blamed even when build errors were
     * already blamed; the result is true if either pass called a consumer.
     */
    public boolean blame(long id, String suspect, JudgementConsumer<BuildError> dredd_build, JudgementConsumer<TestFailure> dredd_test) {
        return
                blameBuildErrors(id, suspect, dredd_build) |
                blameTestFailures(id, suspect, dredd_test);
    }

    /**
     * Any Throwable, including unchecked ones from storage or repositories, is logged and turned
     * into false, so a failing build-error pass does not stop the test pass in blame.
     */
    public boolean blameBuildErrors(long id, String suspect, JudgementConsumer<BuildError> dredd) {
        try {
            logger.info("blaming build errors of " + id);
            return blame(id, suspect, this::retrieveBuildErrors, this::hasBuildError, this::isBuildErrorReason, dredd);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "unexpected error", t);
            return false;
        }
    }

    public boolean blameTestFailures(long id, String suspect, JudgementConsumer<TestFailure> dredd) {
        try {
            logger.info("blaming test failures of " + id);
            return blame(id, suspect, this::retrieveTestFailures, this::hasTestFailure, this::isTestFailureReason, dredd);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "unexpected error", t);
            return false;
        }
    }

    /**
     * This is not part of blame above and has to be called on its own.
     */
    public boolean blamePerformanceTestFailures(long id, String suspect, JudgementConsumer<TestFailure> dredd) {
        try {
            logger.info("blaming test failures of " + id);
            return blame(id, suspect, this::retrievePerformanceTestFailures, this::hasPerformanceTestFailure, this::isPerformanceTestFailureReason, dredd);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "unexpected error", t);
            return false;
        }
    }
    
    /**
     * A null suspect makes every author of a linked change a candidate; otherwise only that author
     * can be judged. Returns true when at least one consumer call was made.
     */
    private <P> boolean blame(long id, String suspect, ProblemRetriever<P> retriever, ProblemChecker<P> checker, ProblemReasonChecker<P> reasoner, JudgementConsumer<P> dredd) throws IOException {
        logger.fine("collecting problems of " + id);
        Map<P,Change[]> problems = new HashMap<>();
        for (P problem : retriever.retrieve(id)) {
            logger.finer("searching last build without " + problem);
            // A null result means no earlier build is free of the problem, and the problem then
            // gets an empty change array.
            Long last = findLastBuildWithout(id, problem, checker);    
            Change[] changes;
            if (last != null) {
                logger.finest("searching changes");
                changes = getChanges(last, id);
                logger.finest("found " + changes.length + " changes, reducing");
                // Example: if 5 changes lie between the builds and only 2 match the problem, only
                // those 2 are kept; if none match, all 5 stay so the problem keeps its candidates.
                Change[] reducedChanges = Arrays.stream(changes).filter(c -> reasoner.isReason(problem, c)).toArray(Change[]::new);
                if (reducedChanges.length > 0) {
                    logger.finest("reduced " + changes.length + " changes to " + reducedChanges.length);
                    changes = reducedChanges;
                } else {
                    logger.finest("reduced all changes away, considering all changes");
                }
            } else {
                logger.finest("could not find build without this problem");
                changes = new Change[] { };
            }
            problems.put(problem, changes);
        }
        
        // There are three outcomes: no problems returns false; problems that have no linked change
        // at all go to "admin" and return true; otherwise each distinct author of the linked
        // changes is judged separately.
        if (problems.size() > 0) {
            if (problems.values().stream().anyMatch(changes -> changes.length > 0)) {
                logger.fine("blaming authors for problems in " + id);
                int blamed = 0;
                for (String author : problems.values().stream().flatMap(cs -> Arrays.stream(cs)).map(c -> c.author).filter(a -> suspect == null || suspect.equals(a)).collect(Collectors.toSet())) {
                    logger.finer("blaming " + author);
                    Map<P,Change[]> myProblems = new HashMap<>();
                    for (P problem : problems.keySet()) {
                        boolean isMyProblem;
                        Change[] changes = problems.get(problem);
                        // A problem with no linked changes is assigned to every author judged
                        // here, in addition to that author's own problems.
                        if (changes.length == 0) {
                            logger.finer("assigning " + problem + " because there are no changes associated with this problem at all");
                            isMyProblem = true;
                        } else {
                            // Only this author's changes are kept for the problem in their map.
                            changes = Arrays.stream(changes).filter(c -> c.author.equals(author)).toArray(Change[]::new);
                            isMyProblem = changes.length > 0;
                            if (isMyProblem) {
                                logger.finer("assigning " + problem + " because there are " + changes.length + " changes matching");
                            } else {
                                logger.finer("not assigning " + problem + " because there are no changes matching");
                            }
                        }
                        if (isMyProblem) {
                            myProblems.put(problem, changes);
                        }
                    }
                    if (myProblems.size() > 0) {
                        logger.info("blaming " + author + " for " + myProblems.size() + " problems");
                        dredd.judge(author, myProblems);
                        blamed++;
                    }
                }
                // This is false when a suspect was given but none of the linked changes are by
                // that author.
                return blamed > 0;
            } else {
                logger.fine("blaming admin for problems in " + id + " without any changes");
                dredd.judge("admin", problems);
                return true;
            }
        } else {
            logger.fine("no problems found");
            return false;
        }
    }
    
    @FunctionalInterface
    protected interface ProblemRetriever<P> {
        public P[] retrieve(long id) throws IOException;
    }

    @FunctionalInterface
    protected interface ProblemChecker<P> {
        public boolean has(long id, P problem) throws IOException;
    }

    @FunctionalInterface
    protected interface ProblemReasonChecker<P> {
        public boolean isReason(P problem, Change change);
    }

    /**
     * A build counts as failed in an environment only when its result is false; a null result (not
     * known yet) is logged and skipped. Errors from all environments collect in one set, so equal
     * errors appear once.
     */
    protected BuildError[] retrieveBuildErrors(long id) throws IOException {
        Set<BuildError> errors = new HashSet<>();
        for (BuildEnvironment env : this.storage.getEnvironments(id)) {
            Boolean result = this.storage.getBuildResult(id, env);
            if (result != null && (result == false)) {
                int known = errors.size(); // the set holds the errors of all environments
                File log = this.storage.getBuildLogFile(id, env);
                if (log.exists()) {
                    for (ErrorParser parser : BUILD_ERROR_PARSERS) {
                        for (BuildError error : parser.parse(env, log)) {
                            errors.add(error);
                        }
                    }
                } else {
                    logger.warning("build error detected, but cannot find log file");
                }
                // Comparing with the size before parsing covers both a missing log and a log no
                // parser understands. The failed environment then still yields one error with a
                // null file and line -1, which isBuildErrorReason matches against any change.
                if (errors.size() == known) {
                    errors.add(new BuildError(env, "Unknown build error"));
                }
            } else if (result == null) {
                logger.warning("cannot retrieve build error for " + id + " on " + env + " - cannot determine build result (yet?)");
            }
        }
        return errors.toArray(new BuildError[errors.size()]);
    }

    /**
     * Tests are read only for environments whose build result is true, so a failed build yields no
     * test failures here; unknown build or test results are logged and skipped.
     */
    protected TestFailure[] retrieveTestFailures(long id) throws IOException {
        Set<TestFailure> failures = new HashSet<>();
        for (BuildEnvironment env : this.storage.getEnvironments(id)) {
            Boolean build = this.storage.getBuildResult(id, env);
            if (build != null && build) {
                for (String test : this.storage.getFunctionalTests(id)) {
                    Boolean result = this.storage.getFunctionalTestResult(id, env, test);
                    if (result != null && (result == false)) {
                        failures.add(new TestFailure(env, test));
                    } else if (result == null) {
                        logger.warning("cannot retrieve test failures for " + test + " in " + id + " on " + env + " - cannot determine test result (yet?)");
                    }
                }
            } else if (build == null) {
                logger.warning("cannot retrieve test failures for " + id + " on " + env + " - cannot determine build result (yet?)");
            }
        }
        return failures.toArray(new TestFailure[failures.size()]);
    }

    /**
     * This works the same as retrieveTestFailures, but over the performance test list and its
     * results.
     */
    protected TestFailure[] retrievePerformanceTestFailures(long id) throws IOException {
        Set<TestFailure> failures = new HashSet<>();
        for (BuildEnvironment env : this.storage.getEnvironments(id)) {
            Boolean build = this.storage.getBuildResult(id, env);
            if (build != null && build) {
                for (String test : this.storage.getPerformanceTests(id)) {
                    Boolean result = this.storage.getPerformanceTestResult(id, env, test);
                    if (result != null && (result == false)) {
                        failures.add(new TestFailure(env, test));
                    } else if (result == null) {
                        logger.warning("cannot retrieve performance test failures for " + test + " in " + id + " on " + env + " - cannot determine test result (yet?)");
                    }
                }
            } else if (build == null) {
                logger.warning("cannot retrieve performance test failures for " + id + " on " + env + " - cannot determine build result (yet?)");
            }
        }
        return failures.toArray(new TestFailure[failures.size()]);
    }

    /**
     * Only the environment is checked: any failed build there counts as having the error, whatever
     * its message, file or line.
     */
    protected boolean hasBuildError(long id, BuildError error) throws IOException {
        Boolean result = this.storage.getBuildResult(id, error.env);
        return (result != null) && !result;
    }

    /**
     * Any known build result lets the test result decide; an unknown build or test result counts
     * as no failure.
     */
    protected boolean hasTestFailure(long id, TestFailure failure) throws IOException {
        Boolean build = this.storage.getBuildResult(id, failure.env);
        if (build != null) {
            Boolean result = this.storage.getFunctionalTestResult(id, failure.env, failure.test);
            return (result != null) && !result;
        } else {
            return false;
        }
    }

    protected boolean hasPerformanceTestFailure(long id, TestFailure failure) throws IOException {
        Boolean build = this.storage.getBuildResult(id, failure.env);
        if (build != null) {
            Boolean result = this.storage.getPerformanceTestResult(id, failure.env, failure.test);
            return (result != null) && !result;
        } else {
            return false;
        }
    }

    protected boolean isBuildErrorReason(BuildError error, Change change) {
        return (error.file == null || error.file.endsWith(change.file) || change.file.endsWith(error.file)) && (error.line < 0 || ArraysUtil.contains(change.lines, error.line));
    }

    /**
     * Here every change counts as a cause, so test failures are not narrowed; LearningBlamer
     * overrides this.
     */
    protected boolean isTestFailureReason(TestFailure failure, Change change) {
        return true;
    }

    protected boolean isPerformanceTestFailureReason(TestFailure failure, Change change) {
        return true;
    }
    
    /**
     * Walks the storage's build list backwards from the position of id and returns the first entry
     * the checker reports free of the problem. Example: for builds {3,5,8,9} and id 9, it checks
     * 8, then 5, then 3.
     */
    protected <P> Long findLastBuildWithout(long id, P problem, ProblemChecker<P> checker) throws IOException {
        long[] builds = this.storage.getBuilds();
        int id_index = ArraysUtil.indexOf(builds, id);
        while (--id_index >= 0) {
            long candidate = builds[id_index];
            if (!checker.has(candidate, problem)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Revisions are looked up by repository name; the repositories are queried in parallel and
     * their changes concatenated.
     */
    protected Change[] getChanges(long build1, long build2) throws IOException {
        Map<String,Long> revisions1 = this.storage.getRevisions(build1);
        Map<String,Long> revisions2 = this.storage.getRevisions(build2);
        return this.repositories.values().stream().parallel().map(repo -> getChanges(repo, revisions1.get(repo.getName()), revisions2.get(repo.getName()))).flatMap(changes -> Arrays.stream(changes)).toArray(Change[]::new);
    }

    /**
     * Covers the revisions after revision1 up to and including revision2. Example: 10 and 13
     * request 11, 12 and 13. A missing revision1 starts from 1, a missing revision2 gives no
     * changes, and a reversed range throws RepositoryException.
     */
    protected Change[] getChanges(Repository repo, Long revision1, Long revision2) {
        List<Change> result = new ArrayList<>();
        if (revision2 != null) {
            revision1 = (revision1 != null) ? revision1.longValue() : 0L;
            if (revision1 > revision2) {
                throw new RepositoryException("Illegal revision range [" + revision1 + ":" + revision2 + "]!");
            }
            for (long revision = revision1 + 1; revision <= revision2; revision++) {
                Change[] changes = repo.getChanges(revision, this.logger);
                // A null result for a revision is skipped.
                if (changes != null) {
                    result.addAll(Arrays.asList(changes));
                }
            }
        }
        return result.stream().toArray(Change[]::new);
    }
}

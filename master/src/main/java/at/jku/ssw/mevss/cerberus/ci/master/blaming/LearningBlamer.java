/*
 * A Blamer that narrows changes using build history. For a problem, it finds builds where the
 * problem appeared right after a build without it and gathers the changes between each such pair.
 * It then scores each file by its share of the changed lines. A change counts as a cause only if
 * its file reaches THRESHOLD. When no file does, or a build error names its own file, the base
 * class rules decide.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import at.jku.ssw.mevss.cerberus.ci.master.repository.Change;
import at.jku.ssw.mevss.cerberus.ci.master.repository.Repository;
import at.jku.ssw.mevss.cerberus.ci.master.storage.Storage;
import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class LearningBlamer extends Blamer {
    /**
     * The minimum share of the total score, between 0 and 1, that a file needs.
     */
    private static final double THRESHOLD = 0.1;

    public LearningBlamer(String name, Storage storage, Map<String,Repository> repositories) {
        super(name, storage, repositories);
    }

    @Override
    protected boolean isBuildErrorReason(BuildError error, Change change) {
        if (error.file != null) {
            return super.isBuildErrorReason(error, change);
        }

        Map<Long,Change[]> changes = collectSimilarProblems(error, this::retrieveBuildErrors);
        Map<String,Double> scores = computeLocationScores(changes.values());

        if (scores.values().stream().anyMatch(s -> s >= THRESHOLD)) {
            Double score = scores.get(change.file);
            // Scores are keyed by the exact file strings of past changes, so a change matches only
            // if its file string is identical.
            return score != null && score >= THRESHOLD;
        } else {
            return super.isBuildErrorReason(error, change);
        }
    }
    
    @Override
    protected boolean isTestFailureReason(TestFailure failure, Change change) {
        Map<Long,Change[]> changes = collectSimilarProblems(failure, this::retrieveTestFailures);
        Map<String,Double> scores = computeLocationScores(changes.values());

        if (scores.values().stream().anyMatch(s -> s >= THRESHOLD)) {
            Double score = scores.get(change.file);
            return score != null && score >= THRESHOLD;
        } else {
            return super.isTestFailureReason(failure, change);
        }
    }
    
    /**
     * Example: for builds {1,2,3,4} with the problem only in 3 and 4, build 2 is remembered as
     * clean. Build 3 records the changes from 2 to 3 and resets, and build 4 records nothing
     * because no clean build came after the reset. A retrieval that throws IOException leaves the
     * remembered clean build as it was.
     */
    private <P> Map<Long,Change[]> collectSimilarProblems(P problem, ProblemRetriever<P> retriever) {
        Map<Long,Change[]> results = new HashMap<>();
        long[] builds = getStorage().getBuilds();
        int index_last_without = -1;
        for (int index = 0; index < builds.length; index++) {
            long build = builds[index];

            try {
                if (ArraysUtil.contains(retriever.retrieve(build), problem)) {
                    long build_failed = build;
                    if (index_last_without >= 0) {
                        long build_ok = builds[index_last_without];
                        Change[] changes = getChanges(build_ok, build_failed);
                        results.put(build_failed, changes);
                        index_last_without = -1;
                    }
                } else {
                    index_last_without = index;
                }
            } catch (IOException e) { }
        }
        return results;
    }
    
    /**
     * Each transition's weight of 1 is split evenly over all its changed lines, so a file earns
     * its line count times that share. The totals are then divided by their sum, so all scores add
     * up to 1. Example: one transition with 3 lines in a.c and 1 in b.c gives 0.75 and 0.25.
     */
    private <P> Map<String,Double> computeLocationScores(Collection<Change[]> reasons) {
        Map<String,MutableDouble> scores = new HashMap<>();   
        for (Change[] changes : reasons) {
            double score_for_line = 1.0 / Arrays.stream(changes).map(c -> c.lines).flatMapToInt(ls -> Arrays.stream(ls)).count();
            for (Change change : changes) {
                String file = change.file;
                MutableDouble score = scores.get(file);
                if (score == null) {
                    score = new MutableDouble();
                    scores.put(file, score);
                }
                score.value += (score_for_line * change.lines.length);
            }
        }
        double total = scores.values().stream().mapToDouble(s -> s.value).sum();
        return scores.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().value / total));
    }

    /**
     * Lets each file's running sum be updated in place inside the map.
     */
    private static class MutableDouble {
        public double value;
    }
}

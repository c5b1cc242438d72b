/*
 * Drives LearningBlamer by hand over a scripted build history and prints whatever it reports. A
 * TestRepository holds one Change array per revision, and its revision number is simply how many
 * arrays it holds. Each writeTestBuild call therefore reads that count as the build id before
 * appending its changes. Each build is recorded in a temporary Storage with one environment, a
 * build entry, and a result for the single test when one is given. The blamer then runs once per
 * revision id, and the temporary directory is removed in finally even when writing fails.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;
import at.jku.ssw.mevss.cerberus.ci.master.repository.Change;
import at.jku.ssw.mevss.cerberus.ci.master.repository.Repository;
import at.jku.ssw.mevss.cerberus.ci.master.repository.RepositoryException;
import at.jku.ssw.mevss.cerberus.ci.master.storage.Storage;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class LearningBlamerTest {
    private static final String TEST_NAME = "my_test";

    public static void main(String[] args) throws IOException {
        File dir = FileUtil.createTemporaryDirectory();
        try {
            TestRepository repository = new TestRepository();
            Storage storage = new Storage(
                    dir,
                    new BuildEnvironment[]{new BuildEnvironment("Linux", "x86_64", 64)},
                    -1,
                    -1);

            // Builds get ids 0, 1, 2 and so on in call order. true writes a passing test entry,
            // false writes a failing one, and null writes none, so that build carries only its
            // build entry.
            writeTestBuild(storage, repository, true, createChange(repository, "A", 1));
            writeTestBuild(storage, repository, false, createChange(repository, "B", 2));
            writeTestBuild(storage, repository, true, createChange(repository, "B", 2));
            // Id 3 is the only build that touches both files, and it fails; ids 1 and 2 change B
            // with opposite results.
            writeTestBuild(storage, repository, false, createChange(repository, "A", 1), createChange(repository, "B", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "A", 1));
            writeTestBuild(storage, repository, true, createChange(repository, "A", 1));
            writeTestBuild(storage, repository, null, createChange(repository, "B", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "B", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "B", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "B", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "B", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "B", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "B", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "B", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "A", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "B", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "A", 2));
            writeTestBuild(storage, repository, null, createChange(repository, "B", 2));
            // Id 18, the last build, fails again after a B change.
            writeTestBuild(storage, repository, false, createChange(repository, "B", 2));

            LearningBlamer blamer = new LearningBlamer("test", storage, Collections.singletonMap(repository.getName(), repository));

            // After the nineteen writes the count is 19, so this visits ids 0 to 18.
            for (int i = 0; i < repository.getRevisionNumber(null); i++) {
                blamer.blame(i, null, new MyLogger<>(), new MyLogger<>());
            }
        } finally {
            FileUtil.deleteTree(dir);
        }
    }

    /**
     * The revision stored in the change is the current count, which is the id the following
     * writeTestBuild assigns, because changes are appended only after the meta is written.
     * Arguments are evaluated before writeTestBuild runs, so every change passed to one call gets
     * the same revision.
     */
    private static Change createChange(TestRepository repo, String file, int... lines) {
        return new Change(
                repo.getName(),
                repo.getRevisionNumber(null),
                "some dude",
                file,
                "some message",
                lines,
                "some diff");
    }

    private static void writeTestBuild(Storage storage, TestRepository repo, Boolean success, Change... changes) throws IOException {
        int id = (int) repo.getRevisionNumber(null);
        storage.writeNewBuildMeta(
                id,
                Collections.singletonMap(repo.getName(), repo.getRevisionNumber(null)),
                "test",
                storage.getEnvironments(),
                new String[]{TEST_NAME},
                new String[0]);
        // Appending advances getRevisionNumber by one, so the meta above has to be written first;
        // otherwise the id and the recorded revision would both be one too high.
        repo.changes.add(changes);
        for (BuildEnvironment env : storage.getEnvironments()) {
            storage.writeBuildEntry(id, env, true);
            // A null result leaves the test unrecorded for this build, while the build entry above
            // is still written as true.
            if (success != null) {
                storage.writeTestEntry(id, env, TEST_NAME, success);
            }
        }
    }

    /**
     * Revision r maps to the r-th appended Change array; asking for a revision not yet written
     * throws IndexOutOfBoundsException from the list. update changes nothing and returns false.
     */
    private static class TestRepository extends Repository {
        private final List<Change[]> changes = new ArrayList<>();

        public TestRepository() {
            super("test", new File("abc"));
        }

        @Override
        public String getHiddenFilePrefix() {
            return null;
        }

        @Override
        public long getRevisionNumber(Logger logger) throws RepositoryException {
            return changes.size();
        }

        @Override
        public boolean update(Logger logger) throws RepositoryException {
            return false;
        }

        @Override
        public Change[] getChanges(long revision, Logger logger) throws RepositoryException {
            return changes.get((int) revision);
        }
    }

    /**
     * Prints the author, then each problem followed by its changes, one per line, with a blank
     * line after each block.
     */
    private static class MyLogger<T> implements Blamer.JudgementConsumer<T> {
        @Override
        public void judge(String author, Map<T, Change[]> problems) {
            System.out.println("blaming " + author + ":");
            System.out.println();
            for (T problem : problems.keySet()) {
                System.out.println(problem);
                for (Change change : problems.get(problem)) {
                    System.out.println(change);
                }
                System.out.println();
            }
        }
    }
}

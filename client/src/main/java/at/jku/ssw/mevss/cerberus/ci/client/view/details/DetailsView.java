/*
 * Groups three detail views of one build as tabs: Build, Tests and Performance. All three share
 * the same closeables list, so the caller can shut them down together. The test tabs are enabled
 * only when the build has results of that kind, and a named test or performance test opens its tab
 * and selects that test.
 */
package at.jku.ssw.mevss.cerberus.ci.client.view.details;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.view.main.CerberusCloseableTabbedPane;
import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.io.Closeable;
import java.util.List;

import javax.swing.JTabbedPane;

public class DetailsView extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    public DetailsView(CerberusCloseableTabbedPane tabs, RemoteProjectAccess data, BuildID id, String test,
            String performanceTest, List<Closeable> closeables) {
        BuildDetailsView build = new BuildDetailsView(tabs, data, id, closeables);
        addTab("Build", build);
        ActionDetailsView tests = new ActionDetailsView(tabs, data, id, test, closeables,
                Capability.FUNCTIONAL_TEST);
        addTab("Tests", tests);
        ActionDetailsView performances = new ActionDetailsView(tabs, data, id, performanceTest, closeables,
                Capability.PERFORMANCE_TEST);
        addTab("Performance", performances);

        // Indices 1 and 2 follow the addTab order above, Tests then Performance; an empty result
        // list leaves that tab disabled.
        setEnabledAt(1, data.getValue(id).getTestResults().size() > 0);
        setEnabledAt(2, data.getValue(id).getPerformanceTestResults().size() > 0);

        if (test != null) {
            setSelectedIndex(1);
            tests.setTest(test);
        }
        // This runs after the test branch, so when both names are given the Performance tab ends
        // up selected.
        if (performanceTest != null) {
            setSelectedIndex(2);
            performances.setTest(performanceTest);
        }
    }
}

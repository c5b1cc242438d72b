/*
 * Serializable record of one problem: the suspect it is blamed on, its description and the related
 * changes, all set once by the constructor.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.io.Serializable;

public class BlameReportProblem implements Serializable {

	private static final long serialVersionUID = -3605265235067157468L;
	
	
	public final String suspect;
	public final String problem;
	public final String[] changes;

	
	public BlameReportProblem(String suspect, String problem, String[] changes) {
		this.suspect = suspect;
		this.problem = problem;
		this.changes = changes;
	}
	
}

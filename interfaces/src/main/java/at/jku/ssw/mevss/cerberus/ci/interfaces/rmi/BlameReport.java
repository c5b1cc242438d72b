/*
 * Serializable list of problems, each blamed on a suspect. getSuspects returns the distinct
 * suspects in sorted order. getProblemsCausedBy returns the problems whose suspect equals the
 * given one, so the two methods together group problems by suspect.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.io.Serializable;
import java.util.Arrays;

public class BlameReport implements Serializable {
	
	private static final long serialVersionUID = -4522958246517723899L;
	
	
	public final BlameReportProblem[] problems;

	
	public BlameReport() {
		this(new BlameReportProblem[0]);
	}
	
	public BlameReport(BlameReportProblem[] problems) {
		this.problems = problems;
	}
	
	
	public String[] getSuspects() {
		return Arrays.stream(this.problems).map((p) -> p.suspect).distinct().sorted().toArray((l) -> new String[l]);
	}
	
	public BlameReportProblem[] getProblemsCausedBy(String suspect) {
		return Arrays.stream(this.problems).filter((p) -> p.suspect.equals(suspect)).toArray((l) -> new BlameReportProblem[l]);
	}

}

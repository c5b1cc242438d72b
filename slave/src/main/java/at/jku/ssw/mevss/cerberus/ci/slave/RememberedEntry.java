/*
 * Holds one record of an action run on the slave: project, id, action, capability, command text,
 * result directory, success flag, and the log and data files. The first constructor parses the
 * semicolon-separated line form. The second builds an entry from values, as BuildResult does
 * before running an action. Equality and hashing use only five identifying fields, so an entry
 * whose success flag has changed still equals its earlier state.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;

import java.io.File;

public class RememberedEntry {
	private String projectName;
	private long id;
	private String actionName;
	private Capability responsibility;
	private String command;
	private File dir;
	private boolean success;
	private File logFile;
	private File dataFile;

	public RememberedEntry(String entryLine) {

		// Fields must follow the order of the indices below, for example proj;42;build;BUILD;[sh,
		// run.sh];/tmp/r;true;/tmp/r.log;/tmp/r.data. split drops trailing empty strings, so an
		// empty last field leaves fewer than nine parts.
		String[] parts = entryLine.split(";");

		// This is checked only when assertions are enabled; otherwise a short line fails at the
		// array access below.
		assert (parts.length == 9);

		int projectNameId = 0;
		int idId = 1;
		int actionNameId = 2;
		int responsibilityId = 3;
		int commandId = 4;
		int dirId = 5;
		int successId = 6;
		int logId = 7;
		int dataId = 8;

		this.projectName = parts[projectNameId];
		// A non-numeric id throws NumberFormatException, and an unknown capability name makes
		// valueOf throw IllegalArgumentException.
		this.id = Long.parseLong(parts[idId]);
		this.actionName = parts[actionNameId];
		this.responsibility = Capability.valueOf(parts[responsibilityId]);
		this.command = parts[commandId];
		this.dir = new File(parts[dirId]);
		// Any text other than true, ignoring case, reads as false.
		this.success = Boolean.parseBoolean(parts[successId]);
		this.logFile = new File(parts[logId]);
		this.dataFile = new File(parts[dataId]);

	}

	/**
	 * Values are stored as given, without any checks.
	 */
	public RememberedEntry(String projectName, long id, String actionName, Capability responsibility, String command,
			File dir, boolean success, File logFile, File dataFile) {
		this.projectName = projectName;
		this.id = id;
		this.actionName = actionName;
		this.responsibility = responsibility;
		this.command = command;
		this.dir = dir;
		this.success = success;
		this.logFile = logFile;
		this.dataFile = dataFile;
	}

	public File getLogFile() {
		return logFile;
	}

	public File getDataFile() {
		return dataFile;
	}

	public String getProjectName() {
		return this.projectName;
	}

	public long getId() {
		return this.id;
	}

	public String getActionName() {
		return this.actionName;
	}

	public String getCommand() {
		return this.command;
	}

	public File getDir() {
		return this.dir;
	}

	public boolean getSuccess() {
		return this.success;
	}

	public Capability getResponsibility() {
		return this.responsibility;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setResponsibility(Capability responsibility) {
		this.responsibility = responsibility;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setDir(File dir) {
		this.dir = dir;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setLogFile(File logFile) {
		this.logFile = logFile;
	}

	public void setDataFile(File dataFile) {
		this.dataFile = dataFile;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.actionName == null) ? 0 : this.actionName.hashCode());
		result = prime * result + ((this.command == null) ? 0 : this.command.hashCode());
		result = prime * result + (int) (this.id ^ (this.id >>> 32));
		result = prime * result + ((this.projectName == null) ? 0 : this.projectName.hashCode());
		result = prime * result + ((this.responsibility == null) ? 0 : this.responsibility.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RememberedEntry other = (RememberedEntry) obj;
		if (this.actionName == null) {
			if (other.actionName != null)
				return false;
		} else if (!this.actionName.equals(other.actionName))
			return false;
		if (this.command == null) {
			if (other.command != null)
				return false;
		} else if (!this.command.equals(other.command))
			return false;
		if (this.id != other.id)
			return false;
		if (this.projectName == null) {
			if (other.projectName != null)
				return false;
		} else if (!this.projectName.equals(other.projectName))
			return false;
		// Enum constants are singletons, so an identity comparison is enough.
		if (this.responsibility != other.responsibility)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RememberedEntry [projectName=" + this.projectName + ", id=" + this.id + ", actionName="
				+ this.actionName + ", responsibility=" + this.responsibility + ", command=" + this.command + ", dir="
				+ this.dir + ", success=" + this.success + ", logFile=" + this.logFile + ", dataFile=" + this.dataFile
				+ "]";
	}

}

package at.jku.ssw.mevss.cerberus.ci.interfaces.filetransfer;

/**
 * Each entry in an file transmission stream is started by such an header.
 * 
 */
public enum FileHeader {
	
	/**
	 * One constant for each kind of entry a transmission stream can carry.
	 */
	DIRECTORY,
	
	FILE,
	
	LINK;
	
}

/*
 * Keeps the slave's local data under a base directory, by default "./data". It holds a "remember"
 * section of per-result directories and a remember.csv index with one line per result. The methods
 * that touch the index lock the same object, and Java monitors are reentrant, so a rewrite can
 * call append while holding the lock. removeRememberEntryData deletes the files an entry points
 * to. createRememberFile puts each new file in its own random tmp directory, so deleting a file's
 * parent directory removes only that file's data.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class SlaveStorage{
	private final File base;
	private final String rememberFileName;
	private final String rememberFileSeperator;
	private final Object rememberFileLocker;

	public SlaveStorage(){
		this("./data");
	}

	public SlaveStorage(String basePath){
		base = new File(basePath);
		base.mkdirs();
		rememberFileName = "remember.csv";
		rememberFileSeperator = ";";
		rememberFileLocker = new Object();
	}

	public File getBase(){
		return base;
	}
	
	public File getRememberSection(){
		File section = new File(this.getBase() + File.separator + "remember");
		if(!section.exists()){
			section.mkdirs();
		}
		return section;
	}

	public File getRememberFile() throws IOException{
		File result = new File(this.getRememberSection() + File.separator + rememberFileName);
		if(!result.exists()){
			result.createNewFile();
		}
		return result;
	}

	public void appendRememberedEntry(RememberedEntry entry) throws IOException{
		synchronized(rememberFileLocker){
			this.appendRememberedEntry(entry.getProjectName(), entry.getId(), entry.getActionName(), entry.getResponsibility(), entry.getCommand(), entry.getDir(), entry.getSuccess(), entry.getLogFile(), entry.getDataFile());
		}
	}
	
	/**
	 * Turns the command array into one field with Arrays.toString; for example {"make","all"}
	 * becomes "[make, all]".
	 */
	public void appendRememberedEntry(String project, long id, String actionName, Capability responsibility, String[] command, File dir, boolean success, File logFile, File dataFile) throws IOException{
		synchronized(rememberFileLocker){
			this.appendRememberedEntry(project, id, actionName, responsibility, Arrays.toString(command), dir, success, logFile, dataFile);
		}
	}
	
	public void appendRememberedEntry(String project, long id, String actionName, Capability responsibility, String command, File dir, boolean success, File logFile, File dataFile) throws IOException{
		synchronized(rememberFileLocker){
			File rememberedFile = this.getRememberFile();
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(rememberedFile, true))){
				// Writes one line of nine fields separated by ";": project, id, action,
				// responsibility, command, dir, success, log path and data path. The log and data
				// paths are made absolute.
				bw.append(
						project + rememberFileSeperator 
						+ id + rememberFileSeperator 
						+ actionName + rememberFileSeperator 
						+ responsibility.toString() + rememberFileSeperator 
						+ command + rememberFileSeperator 
						+ dir + rememberFileSeperator 
						+ success + rememberFileSeperator 
						+ logFile.getAbsolutePath() + rememberFileSeperator
						+ dataFile.getAbsolutePath() + "\n");
				bw.flush();
			}
		}
		
	}
	
	/**
	 * Replaces every entry that equals toChange, as decided by RememberedEntry.equals, and keeps
	 * the order. It rewrites the whole file either way and returns whether any entry matched.
	 */
	public boolean changeRememberedEntry(RememberedEntry toChange) throws IOException{
		synchronized(rememberFileLocker){
			RememberedEntry[] currentEntries = this.getRememberedEntries();
			RememberedEntry[] entriesAfterChange = new RememberedEntry[currentEntries.length];
			boolean entryFound = false;
			for(int i = 0; i < currentEntries.length; ++i){
				RememberedEntry rEntry = currentEntries[i];
				if(rEntry.equals(toChange)){
					entriesAfterChange[i] = toChange;
					entryFound = true;
				}
				else{
					entriesAfterChange[i] = rEntry;
				}
			}
			this.cleanAndRewriteRememberedFile(entriesAfterChange);
			return entryFound;
		}
	}

	public RememberedEntry[] getRememberedEntries() throws IOException{
		synchronized(rememberFileLocker){
			File rememberedFile = this.getRememberFile();
			ArrayList<RememberedEntry> entries = new ArrayList<RememberedEntry>();
			try (BufferedReader br = new BufferedReader(new FileReader(rememberedFile))){
				String s = br.readLine();
				while(s != null){
					entries.add(new RememberedEntry(s));
					s = br.readLine();
				}
			}
			return entries.toArray(new RememberedEntry[0]);
		}
	}

	/**
	 * Deletes the index and appends the given entries. getRememberFile recreates an empty file, so
	 * an empty array leaves an empty index.
	 */
	public void cleanAndRewriteRememberedFile(RememberedEntry[] entries) throws IOException{
		synchronized(rememberFileLocker){
			if(this.getRememberFile().exists()){
				this.getRememberFile().delete();
			}
			for(RememberedEntry entry : entries){
				this.appendRememberedEntry(entry);
			}
		}
	}
	
	public void removeRememberEntryData(RememberedEntry entry){
		// The log and data files are removed through their parent directories, which
		// createRememberFile made for each file.
		FileUtil.deleteTree(entry.getDir());
		FileUtil.deleteTree(entry.getLogFile().getParentFile());
		FileUtil.deleteTree(entry.getDataFile().getParentFile());
	}

	/**
	 * Writes the data to a new file in a fresh random directory. Returns null if creating or
	 * writing the file fails.
	 */
	public File rememberFile(String actionName, String suffix, String data){
		try{
			File file = this.createRememberFile(actionName, suffix);
			try(BufferedWriter bw = new BufferedWriter(new FileWriter(file))){
				bw.write(data);
			}
			return file;
		}catch(IOException ex){
			return null;
		}
	}
	
	public File createRememberFile(String actionName, String suffix){
		File randomDir = this.getRandomRememberFile();
		randomDir.mkdirs();
		return new File(randomDir + File.separator + actionName + suffix);
	}
	
	public File getRandomRememberFile(){
		long random = -1L;
		Random rng = new Random();
		do{
			random = rng.nextLong();
		} while ((random < 0) || new File(this.getRememberSection() + File.separator + "tmp" + random).exists());
		return new File(this.getRememberSection() + File.separator + "tmp" + random);
	}

}

/*
 * Holds the request parameter and attribute names shared by the servlets.
 */
package at.jku.ssw.worms.score;

public class ScoreConstants {

	// param names
	public final static String SCORE = "score";
	public final static String PLAYER = "player";
	
	// avoid object-creation
	private ScoreConstants() {
	}
	
}

package at.jku.ssw.worms.score;

import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;

/**
 * The best score of one player, as stored by {@link ScoreUtil}.
 */
@PersistenceCapable(detachable = "true")
public class Score {

	/**
	 * The lookup key. ScoreUtil matches it exactly and treats only a single match as found.
	 */
	@Persistent
	private String playerName;

	@Persistent
	private int score;

	public Score(String playerName, int score) {
		this.playerName = playerName;
		this.score = score;
	}

	public String getPlayerName() {
		return playerName;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}

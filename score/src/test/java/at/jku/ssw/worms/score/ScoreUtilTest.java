package at.jku.ssw.worms.score;

import static org.junit.Assert.assertEquals;

import javax.jdo.PersistenceManager;

import org.junit.Test;

public class ScoreUtilTest {

	/** The single-score lookup gives a detached copy: stored back, it updates the same player. */
	@Test
	public void getScoreGivesADetachedCopy() {
		ScoreUtil.putScoreIntoDatabase("Dora", 300);
		Score s = ScoreUtil.getScore("Dora");
		assertEquals(300, s.getScore());
		s.setScore(500);
		PersistenceManager pm = PersistenceManagerFactoryProvider.get().getPersistenceManager();
		try {
			// Storing the changed detached copy updates the existing row. A second row would make
			// getScore return null below.
			pm.makePersistent(s);
		} finally {
			pm.close();
		}
		assertEquals(500, ScoreUtil.getScore("Dora").getScore());
	}

}

/*
 * Reads and writes Score records through JDO, each public method opening its own
 * PersistenceManager from the shared factory and closing it in a finally block. Reads return
 * detached copies so callers can use them after the manager is closed, and the private lookup by
 * player name serves both the read and the write path, where a write keeps only a player's highest
 * score.
 */
package at.jku.ssw.worms.score;

import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;

public class ScoreUtil {

	/**
	 * JDOQL query sorting by score descending; range 0,10 keeps at most the first ten results.
	 */
	private static final String SELECT_TOP_10 = new StringBuilder()
			.append("select from ")
			.append(Score.class.getName())
			.append(" order by score desc range 0,10").toString();

	private static final String SELECT_PLAYER = new StringBuilder()
			.append("select from ").append(Score.class.getName())
			.append(" where playerName == name").toString();

	// avoid object-creation
	private ScoreUtil() {
	}

	@SuppressWarnings("unchecked")
	public static List<Score> getScores() {

		PersistenceManager pm = PersistenceManagerFactoryProvider.get()
				.getPersistenceManager();

		try {

			List<Score> scores = (List<Score>) pm.newQuery(SELECT_TOP_10)
					.execute();

			// Copy all score-objects, because otherwise we won't be able to access
			// them - we can only acces detached (non persistent) instances!
			return (List<Score>) pm.detachCopyAll(scores);
			
		} finally {
			pm.close();
		}

	}
	
	public static Score getScore(String name) {

		PersistenceManager pm = PersistenceManagerFactoryProvider.get()
				.getPersistenceManager();

		try {

			return pm.detachCopy(getScore(name, pm));

		} finally {
			pm.close();
		}

	}
	
	public static void putScoreIntoDatabase(String name, int score) {

		PersistenceManager pm = PersistenceManagerFactoryProvider.get()
				.getPersistenceManager();

		try {

			Score s = getScore(name, pm);

			if (s == null) {
				s = new Score(name, score);
				pm.makePersistent(s);
			} else if (score > s.getScore()) {
				s.setScore(score);
			}

		} finally {
			pm.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static Score getScore(String name, PersistenceManager pm) {

		Query query = pm.newQuery(SELECT_PLAYER);
		query.declareImports("import java.lang.String");
		query.declareParameters("java.lang.String name");

		List<Score> scores = (List<Score>) query.execute(name);

		// Zero matches and more than one match both give null, so a name stored twice is treated
		// as absent.
		return (scores.size() == 1) ? scores.get(0) : null;
	}

}

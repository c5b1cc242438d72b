/*
 * A parameterized JUnit test runs five pattern cases against both the BruteForceSearcher and
 * BoyerMooreSearcher implementations over the text from Alice.getText(). Each case supplies a
 * pattern, the case and whole-word flags, and the exact match positions expected in order. The
 * JUnit runner injects one case's row into the public fields before each test method. testSearcher
 * performs the search and checkResult compares the returned List, element by element, with the
 * expected int array. An empty pattern must make the searcher throw IllegalArgumentException.
 */
package at.jku.ssw.textsearch.test;

import at.jku.ssw.Iterator;
import at.jku.ssw.list.List;
import at.jku.ssw.textsearch.Alice;
import at.jku.ssw.textsearch.TextSearcher;
import at.jku.students.textsearch.BoyerMooreSearcher;
import at.jku.students.textsearch.BruteForceSearcher;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TextSearcherTest {
	
	/**
	 * In the MessageFormat name template, the doubled single quotes print a literal quote around
	 * the pattern, and {0} to {2} pick the first three row entries.
	 */
	@Parameterized.Parameters(name = "{index}: search ''{0}'' matchChase={1} wholeWord={2}")
	public static Collection<Object[]> data() {

		// Each row is pattern, matchCase, wholeWordOnly and the expected positions. The empty
		// pattern expects an exception, "superposition" expects no match, and the two END rows
		// show that case matching shrinks the result from eighteen positions to one.
		return Arrays.asList(
				new Object[][] {
						{ "", false, false, new int[] { } },
						{ "Alice", true, true, new int[] { 0, 80, 340, 726, 1094, 1463, 1654, 2486, 2990, 3330, 4169, 4535, 5099, 5357, 5750,
								6038, 6467, 6506, 6921, 7148, 7518, 7649, 7740, 8423, 8827, 9230, 9593, 10043, 10517, 10838, 11313, 11762,
								12315, 12438, 13038, 13276, 13960, 14258, 14289, 16237, 16805, 17519, 18195, 18608, 18669, 19187, 19260,
								19534, 19926, 20045, 20330, 20566, 20760, 21036, 21433, 21563, 22025, 22452, 22826, 23270, 23514, 23880,
								25298, 25340, 25941, 27254, 27373, 27774, 27804, 28088, 28683, 28854, 28911, 30375, 30453, 30485, 30617,
								30881, 31006, 31545, 31694, 32352, 32617, 33267, 33629, 33828, 34498, 34676, 34835, 36495, 36539, 36819,
								37426, 37623, 38075, 38391, 38465, 38566, 38937, 39618, 39968, 40955, 41835, 42140, 42255, 42423, 42520,
								42811, 43526, 43679, 44307, 44557, 44809, 45037, 45498, 45733, 46157, 46844, 46929, 47179, 47493, 47614,
								47839, 48104, 48287, 48542, 48790, 48886, 48969, 49305, 49543, 49648, 51493, 51774, 51888, 52135, 52365,
								52600, 52998, 53135, 54207, 54539, 55363, 55616, 55795, 56141, 56462, 56601, 57024, 57273, 57538, 57756,
								58800, 59512, 60164, 60410, 60898, 61208, 61817, 61956, 62291, 62403, 62801, 63217, 63256, 63510, 63836,
								63979, 64585, 64925, 65207, 66066, 66379, 66595, 66764, 67291, 67516, 67608, 67850, 68088, 68283, 68302,
								69198, 69530, 69619, 69751, 69847, 69954, 70298, 70430, 70500, 70689, 70926, 71052, 71144, 71423, 71545,
								72070, 72440, 73409, 73604, 73649, 73808, 74010, 74151, 74271, 74393, 74599, 74797, 74873, 75556, 75747,
								75886, 76470, 76737, 76893, 77386, 77419, 77534, 77813, 77951, 78507, 78714, 79130, 79673, 79824, 80077,
								80201, 80399, 80749, 81054, 81249, 81343, 81571, 81618, 81804, 81879, 82210, 82417, 82678, 82968, 83098,
								83205, 83514, 83667, 83954, 83993, 84406, 84532, 84937, 85967, 86811, 86962, 87583, 88124, 88439, 88843,
								89072, 89131, 89168, 89646, 89880, 90811, 90864, 91272, 91339, 91385, 91611, 91885, 91961, 92072, 92462,
								92753, 93556, 93633, 93974, 94717, 94918, 95168, 95729, 95998, 96103, 96358, 96410, 96853, 97351, 97523,
								97759, 98318, 99066, 99714, 99753, 100729, 100799, 100953, 100980, 101148, 101513, 101683, 101860, 102104,
								102346, 102478, 102567, 102728, 103223, 103476, 103623, 103840, 103997, 104158, 104618, 104629, 105354,
								105468, 105523, 105678, 105784, 106348, 106378, 106714, 106745, 106899, 107136, 107779, 108143, 108586,
								108845, 109123, 109209, 109370, 109485, 109582, 109820, 109989, 110207, 110396, 110551, 111009, 111498,
								111649, 111790, 111996, 112267, 112633, 112703, 112886, 114001, 114047, 114149, 114385, 114438, 115998,
								116169, 116271, 116486, 117120, 117335, 117415, 117599, 117859, 118041, 118321, 118528, 118735, 118999,
								119804, 119959, 120875, 121284, 121478, 122283, 122509, 123608, 123704, 124499, 124730, 125261, 125754,
								126005, 126218, 126561, 126630, 129178, 129604, 129717, 131952, 132460, 133036, 134157, 134450, 134471,
								134502, 134895, 135408, 135429, 136218, 136241, 136313, 136872, 137253, 137288, 137402, 137563, 139121,
								140534, 141649, 142544, 142667, 142778, 143260, 143369, 143666, 143897, 144037 } },
						{ "superposition", false, false, new int[] { } },
						{ "END", false, true, new int[] { 2780, 9209, 21262, 51105, 51578, 62559, 65642, 72257, 73713, 95531,
								105248, 109724, 123667, 125969, 132005, 138757, 139378, 146289} },
						{ "END", true, true, new int[] { 146289 } } });
	}
	
	/**
	 * Bound to row entry 0; the indices 1 to 3 below must follow the order of the entries in
	 * data().
	 */
	@Parameterized.Parameter
	public String pattern;
	@Parameterized.Parameter(1)
	public boolean matchCase;
	@Parameterized.Parameter(2)
	public boolean wholeWordOnly;
	@Parameterized.Parameter(3)
	public int[] expectedResult;
	
	@Test
	public void testBruteForce() {
		testSearcher(new BruteForceSearcher());
	}
	
	@Test
	public void testBoyerMoore() {
		testSearcher(new BoyerMooreSearcher());
	}
	
	/**
	 * The rule must be public and start out expecting nothing, so a test only demands an exception
	 * after testSearcher arms it.
	 */
	@Rule
	public ExpectedException thrown = ExpectedException.none();
	public void testSearcher(TextSearcher searcher) {
		// The expectation is set before findMatches runs; the search then throws, and the test
		// passes only if the exception is IllegalArgumentException.
		if (pattern.length() == 0) {
			thrown.expect(IllegalArgumentException.class);
		}
		
		List result = searcher.findMatches(Alice.getText(), pattern, matchCase, wholeWordOnly);
		
		checkResult(expectedResult, result);
	}

	/**
	 * Checking the size first makes the array below exactly as long as the number of elements the
	 * iterator yields, so a count mismatch fails as a clear assertion instead of an index error.
	 */
	private static void checkResult(int[] expectedResult, List result) {
		Assert.assertEquals(expectedResult.length, result.size());
		
		int[] actualResult = new int[expectedResult.length];
		Iterator it = result.iterator();
		int i = 0;
		while (it.hasNext()) {
			// Each element must be an Integer; anything else fails with a ClassCastException, and
			// null fails when it is unboxed.
			actualResult[i++] = (Integer) it.next();
		}
		
		// Compares length and each position in order, so a searcher that finds the right matches
		// in a different order still fails.
		Assert.assertArrayEquals(expectedResult, actualResult);
	}
	
}

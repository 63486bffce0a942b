/*
 * A high score with a name that sorts from the highest score down.
 */
package lanvenor.com;

import java.io.Serializable;

class HighScoreEntry implements Serializable, Comparable<HighScoreEntry> {
	private static final long serialVersionUID = 1L;

	public int score;
	public String name;

	@Override
	public int compareTo(HighScoreEntry another) {
		// Returns -1 when this score is larger, so the highest score comes first.
		return score < another.score ? 1 : score == another.score ? 0 : -1;
	}

}

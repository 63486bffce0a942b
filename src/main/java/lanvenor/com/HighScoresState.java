/*
 * Two high-score sources: scores kept locally and scores from the web.
 */
package lanvenor.com;

enum HighScoresState {
	Local, Web
}

/*
 * Whether a recorded game has been requested or not yet requested.
 */
package lanvenor.com;

enum RequestRecordedGameState {
	None, Requested
}

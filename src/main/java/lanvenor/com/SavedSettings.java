/*
 * A serializable snapshot of sound, display and server settings, taken from the current ARSettings
 * static values when the object is built.
 */
package lanvenor.com;

import java.io.Serializable;

class SavedSettings implements Serializable {
	private static final long serialVersionUID = 2;

	public boolean SoundOn = ARSettings.SoundOn;
	public boolean ShowStars = ARSettings.ShowStars;
	public boolean ShowNebula = ARSettings.ShowNebula;
	public String serverIP = ARSettings.ServerIp;
	public int serverPort = ARSettings.ServerListenPort;

	public SavedSettings() {

	}
}

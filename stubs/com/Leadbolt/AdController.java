package com.Leadbolt;

import android.app.Activity;

/**
 * Stand-in for the Leadbolt ad service's AdController, which cannot be had
 * here. It has only the members that the game calls and shows no ad.
 */
public class AdController {
	public AdController(Activity activity, String sectionId) {
	}

	public void setAsynchTask(boolean asynchTask) {
	}

	public void loadAd() {
	}

	public void destroyAd() {
	}
}

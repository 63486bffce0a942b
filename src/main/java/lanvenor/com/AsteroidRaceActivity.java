/*
 * Shows the game view full screen with no title bar and keeps the screen on through a wake lock
 * that is held only between onResume and onPause. It also creates an ad controller, which is torn
 * down in onDestroy. The Back key is handled here as navigation over the view's screen stack, and
 * player data is saved when play or a menu is left.
 */
package lanvenor.com;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.Leadbolt.AdController;

import lanvenor.common.ARCommon;
import lanvenor.common.ARUserInfo;

public class AsteroidRaceActivity extends Activity {
	public AsteroidRaceView view;
	AdController myController;
	private PowerManager.WakeLock wl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		view = new AsteroidRaceView(this);
		setContentView(view);

		myController = new AdController(this, "YOUR_LEADBOLT_SECTION_ID");
		myController.setAsynchTask(true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and returns true. Home and all other keys return false, so the
		// system still handles them.
		boolean dontcallparent = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dontcallparent = true;
			view.resetSliding();
			// The screen on top of curScreen decides where Back goes. Most cases pop one screen,
			// which returns to the screen below it.
			switch (view.curScreen.peek()) {
			case SelectCharacter:
				finish();
				break;
			case MainMenu:
				// The client thread is stopped and joined before the user is reset and the
				// accounts are saved, so saving happens only after that thread has ended.
				view.client.FinishThread();
				try {
					view.client.join();
				} catch (InterruptedException e) {
				}
				view.level.playerShip.user = new ARUserInfo(-1);
				ARUserInfo.savePlayers(this, view.client.account_users);
				view.SavePlayerInfo(view.client.user);
				view.curScreen.pop();
				break;
			case Store:
				// In the store, Back climbs the menu tree one level at a time and leaves the
				// screen only from the root node.
				if (view.currentMenuNode.parent != null) {
					view.currentMenuNode = view.currentMenuNode.parent;
				} else {
					view.curScreen.pop();
				}
				break;
			case Help:
			case Scoreboard:
			case Options:
			case PickingLevel:
				view.curScreen.pop();
				break;
			case Playing:
				// Back during play pauses the game instead of leaving it. A second Back from
				// Paused pops both Paused and Playing.
				view.curScreen.push(ARCommon.CurrentScreen.Paused);
				break;
			case Paused:
				view.curScreen.pop();
				view.curScreen.pop();
				ARUserInfo.savePlayers(this, view.client.account_users);
				view.SavePlayerInfo(view.client.user);
				break;
			case CharacterUpgrade:
				view.curScreen.pop();
				ARUserInfo.savePlayers(this, view.client.account_users);
				view.SavePlayerInfo(view.client.user);
				break;
			case MultiplayerGameStart:
				view.curScreen.pop();
				break;
			case MultiplayerGameOver:
				view.curScreen.pop();
				break;
			default:
				break;
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Home saves player data but is not consumed.
			ARUserInfo.savePlayers(this, view.client.account_users);
			view.SavePlayerInfo(view.client.user);
		} else {
			super.onKeyDown(keyCode, event);
		}
		return dontcallparent;
	}

	@Override
	protected void onPause() {
		super.onPause();
		wl.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wl.acquire();
	}

	@Override
	public void onDestroy() {
		myController.destroyAd();
		super.onDestroy();
	}

}

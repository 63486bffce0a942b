package lanvenor.com;

import static org.junit.Assert.assertEquals;

import lanvenor.common.ARCommon;
import lanvenor.common.ARUserInfo;
import lanvenor.server.ARServer;

import org.junit.After;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/** Games that talk to the stand-in server, started on a free loopback port with its database in a file. */
public abstract class OnlineTestBase extends GameTestBase {
	protected ARServer server;
	protected String dbFile;

	@Override
	protected int serverPort() throws Exception {
		// A short retry delay keeps login retries within waitFor's 20 s; stopServer sets it back.
		ARServerSettings.RetryLoginAuthenticateDelay = 50;
		// A new temporary directory for each test, so every test starts with an empty database.
		dbFile = Files.createTempDirectory("ardb") + "/ar";
		// Port 0 lets the system choose a free port; the port actually bound is what the settings
		// save.
		server = new ARServer(0, dbFile);
		server.start();
		return server.getPort();
	}

	@After
	public void stopServer() throws Exception {
		server.close();
		// These are statics, so later tests would inherit any changed values if they were not
		// restored.
		ARServerSettings.RetryLoginAuthenticateDelay = 2000;
		ARServerSettings.KeepAliveTime = 10000;
		ARServerSettings.KillTime = 60000;
	}

	/** A connection of the test's own to the stand-in's database file. */
	protected Connection db() throws Exception {
		// NON_KEYWORDS=USER lets H2 accept the table name user without quoting.
		return DriverManager.getConnection("jdbc:h2:file:" + dbFile + ";NON_KEYWORDS=USER");
	}

	protected int dbInt(String sql) throws Exception {
		Connection c = db();
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	protected ARUserInfo dbUser(String name) throws Exception {
		Connection c = db();
		try {
			ResultSet rs = c.createStatement().executeQuery("SELECT * FROM user WHERE name = '" + name + "'");
			rs.next();
			return new ARUserInfo(rs);
		} finally {
			c.close();
		}
	}

	protected void dbUpdate(String sql) throws Exception {
		Connection c = db();
		c.createStatement().executeUpdate(sql);
		c.close();
	}

	protected void loggedIn() throws Exception {
		waitFor("login", () -> view.client.state == ARClient.ClientState.Connected && view.client.login_state == ARCommon.LoginState.AccountAccessed);
	}

	protected void expectAlert(String message) throws Exception {
		waitFor(message, () -> view.alerts.contains(message));
		// The expected message must be the first alert; a tap in the top-left corner dismisses it.
		assertEquals(message, view.alerts.get(0));
		tap(view.rect(0, 0, 10, 10));
	}

	protected void createCharacter(String name) throws Exception {
		tap(view.menuButton(6));
		answer(name);
	}

	/** Logs in a game with no saved data and creates the characters, the last one shown first. */
	protected void newAccountWith(String... names) throws Exception {
		startGame();
		loggedIn();
		for (String name : names) {
			createCharacter(name);
			// Each creation waits for its success alert before the next one starts.
			expectAlert("User Created Successfully!");
		}
	}

	protected int indexOf(String name) {
		for (int i = 0; i < view.client.account_users.size(); i++) {
			if (view.client.account_users.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Shows the named one of the account's characters, as the arrows do, and selects it. */
	protected void select(String name) throws Exception {
		waitFor(name, () -> indexOf(name) >= 0);
		// Sets the shown index directly instead of tapping the arrows.
		view.shownChar = indexOf(name);
		selectShown();
		assertEquals(name, view.client.user.name);
	}

	protected void selectShown() throws Exception {
		// The character box can only select once the account's characters have arrived.
		waitFor("the account's characters", () -> !view.client.account_users.isEmpty());
		tap(view.characterBoxRect());
		waitFor("selected", () -> view.client.login_state == ARCommon.LoginState.UserSelected);
	}
}

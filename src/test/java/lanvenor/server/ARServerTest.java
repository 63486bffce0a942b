/*
 * Tests the game server by starting it afresh before each test, closing it after, and speaking to
 * it over local sockets with newline-ended, comma-separated packets built by PacketCreator. Player
 * wraps one connection, racer logs it in with a new account and creates and selects a character,
 * and found queues two such racers until the server pairs them. The tests then cover readying and
 * starting, relayed moves and deaths, finishing, results and stats, leaving a found game, and
 * refused logins and character creation.
 */
package lanvenor.server;

import static org.junit.Assert.assertEquals;

import lanvenor.com.ARLoginInfo;
import lanvenor.common.ARCommon;
import lanvenor.common.ARUserInfo;
import lanvenor.common.PacketCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

/** The stand-in server's rules, spoken to over a socket as the game speaks. */
public class ARServerTest {
	/**
	 * Set in start before each test and closed in stop after it, so no test shares server state
	 * with another.
	 */
	private ARServer server;

	class Player {
		BufferedReader in;
		PrintStream out;
		int account, id;

		Player() throws Exception {
			// Connects to the port the server reports, since the server is built with 0 rather
			// than a fixed port.
			Socket s = new Socket("127.0.0.1", server.getPort());
			in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			// Autoflush sends each println at once; without it ask could block waiting for the
			// reply to a line still buffered.
			out = new PrintStream(s.getOutputStream(), true);
		}

		String ask(String line) throws Exception {
			out.println(line);
			return next();
		}

		/** The next packet, passing over keep-alives and position updates unless one is asked for. */
		String next(String... kinds) throws Exception {
			String line;
			// Keep-alives are always skipped. With no kind given, updates are skipped too. With a
			// kind given, every line not starting with that prefix plus a comma is skipped, so a
			// caller can wait for one particular update.
			do {
				line = in.readLine();
			} while (line.equals(PacketCreator.KeepAlive) || (kinds.length == 0 && line.startsWith(PacketCreator.GameUpdate + ","))
					|| (kinds.length > 0 && !line.startsWith(kinds[0] + ",")));
			return line;
		}

		ARLoginInfo login() throws Exception {
			// Asks for a new account and logs in with the id and data it returns.
			ARLoginInfo info = PacketCreator.DecodeNewAccountInfo(ask(PacketCreator.RequestAccount()));
			account = info.account_id;
			assertEquals(PacketCreator.AcceptLogin(account), ask(PacketCreator.RequestLogin(info.account_id, info.data)));
			// Reads and drops the one line the server sends after accepting the login.
			in.readLine();
			return info;
		}

		int create(String name) throws Exception {
			assertEquals(PacketCreator.UpdateUserList, ask(PacketCreator.CreateUser(name)).split(",")[0]);
			// The first reply is the user list; the id of the new character is the second field of
			// the line after it.
			return Integer.parseInt(in.readLine().split(",")[1]);
		}
	}

	private Player racer(String name) throws Exception {
		Player p = new Player();
		p.login();
		p.id = p.create(name);
		assertEquals(PacketCreator.SelectUserSuccessful(p.id), p.ask(PacketCreator.SelectUser(p.id)));
		return p;
	}

	private String state(ARCommon.GameState s) {
		return PacketCreator.GameStateChange(s);
	}

	/** Two players queued one after the other, both told of the found game. */
	private Player[] found() throws Exception {
		Player a = racer("a"), b = racer("b");
		assertEquals(state(ARCommon.GameState.Waiting), a.ask(state(ARCommon.GameState.Waiting)));
		assertEquals(state(ARCommon.GameState.Waiting), b.ask(state(ARCommon.GameState.Waiting)));
		for (Player p : new Player[] { a, b }) {
			// Pairing is announced to both players in queue order, with a first as A and b as B,
			// before Found.
			assertEquals("GSD," + a.id + ",A," + b.id + ",B", p.next());
			assertEquals(state(ARCommon.GameState.Found), p.next());
		}
		return new Player[] { a, b };
	}

	@Test
	public void theFirstFinisherWinsAndTheResultsComeWhenEveryoneFinishedOrDied() throws Exception {
		Player[] p = found();
		assertEquals("GPR," + p[0].id, p[0].ask(state(ARCommon.GameState.Ready)));
		assertEquals("GPR," + p[0].id, p[1].next());
		assertEquals("GPR," + p[1].id, p[1].ask(state(ARCommon.GameState.Ready)));
		assertEquals("GPR," + p[1].id, p[0].next());
		assertEquals(state(ARCommon.GameState.Started), p[0].next());
		assertEquals(state(ARCommon.GameState.Started), p[1].next());

		// The relay is awaited by a prefix of id, 0 and -300, so the leading 60 reaches the other
		// player as 0.
		p[0].out.println("GP,60,-300,3");
		assertEquals(PacketCreator.GameUpdate + "," + p[0].id + ",0,-300,3", p[1].next(PacketCreator.GameUpdate + "," + p[0].id + ",0,-300"));
		p[1].out.println(PacketCreator.GameUpdatePlayerDied(p[1].id, 80, -400));
		assertEquals(PacketCreator.GameUpdatePlayerDied(p[1].id, 80, -400), p[0].next());
		p[0].out.println(PacketCreator.UserCompletedMPLevel(500, -10000));
		for (Player each : p) {
			assertEquals("GW," + p[0].id, each.next());
			// Results list both players: the winner with 0, its 500 and -10000, then the dead
			// player with 1, its 80 and -400.
			assertEquals("GR,2," + p[0].id + ",0,500,-10000," + p[1].id + ",1,80,-400", each.next());
			assertEquals(state(ARCommon.GameState.Over), each.next());
		}
		ARUserInfo winner = PacketCreator.DecodeUpdateUserInfo(p[1].ask(PacketCreator.RequestUserInfo(p[0].id)));
		ARUserInfo loser = PacketCreator.DecodeUpdateUserInfo(p[1].ask(PacketCreator.RequestUserInfo(p[1].id)));
		// Stats are read as wins, losses, tries and deaths: the winner has one win and one try,
		// and the loser one loss, one try and one death.
		assertEquals("1 0 1 0", winner.multiplayer_wins + " " + winner.multiplayer_losses + " " + winner.multiplayer_tries + " " + winner.multiplayer_deaths);
		assertEquals("0 1 1 1", loser.multiplayer_wins + " " + loser.multiplayer_losses + " " + loser.multiplayer_tries + " " + loser.multiplayer_deaths);
	}

	@Test
	public void aPlayerLeavingAFoundGameLeavesTheOtherWaiting() throws Exception {
		Player[] p = found();
		assertEquals(state(ARCommon.GameState.None), p[1].ask(state(ARCommon.GameState.None)));
		assertEquals(state(ARCommon.GameState.Waiting), p[0].next());
		Player c = racer("c");
		c.out.println(state(ARCommon.GameState.Waiting));
		// The player left waiting is paired with the next racer to queue and is still listed
		// first.
		assertEquals("GSD," + p[0].id + ",A," + c.id + ",C", p[0].next());
	}

	@Before
	public void start() throws Exception {
		server = new ARServer(0, null);
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.close();
	}

	@Test
	public void refusesABadLoginAUsedNameAndTooManyCharacters() throws Exception {
		Player p = new Player();
		ARLoginInfo info = p.login();
		assertEquals(PacketCreator.RejectLogin(), new Player().ask(PacketCreator.RequestLogin(info.account_id, info.data + "0")));
		p.create("one");
		// "ONE" is refused after "one", so the name check ignores case.
		assertEquals(PacketCreator.CreateUserFailedUsernameExists(), p.ask(PacketCreator.CreateUser("ONE")));
		// Counting from 1 adds characters until the account holds MaxUsersPerAccount, so the next
		// creation must fail.
		for (int i = 1; i < ARServer.MaxUsersPerAccount; i++) {
			p.create("more" + i);
		}
		assertEquals(PacketCreator.CreateUserFailedTooManyUsers(), p.ask(PacketCreator.CreateUser("another")));
	}
}

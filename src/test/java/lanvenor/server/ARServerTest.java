package lanvenor.server;

import static org.junit.Assert.assertEquals;

import lanvenor.com.ARLoginInfo;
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
	private ARServer server;

	class Player {
		BufferedReader in;
		PrintStream out;
		int account;

		Player() throws Exception {
			Socket s = new Socket("127.0.0.1", server.getPort());
			in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			out = new PrintStream(s.getOutputStream(), true);
		}

		String ask(String line) throws Exception {
			out.println(line);
			return in.readLine();
		}

		ARLoginInfo login() throws Exception {
			ARLoginInfo info = PacketCreator.DecodeNewAccountInfo(ask(PacketCreator.RequestAccount()));
			account = info.account_id;
			assertEquals(PacketCreator.AcceptLogin(account), ask(PacketCreator.RequestLogin(info.account_id, info.data)));
			in.readLine();
			return info;
		}

		int create(String name) throws Exception {
			assertEquals(PacketCreator.UpdateUserList, ask(PacketCreator.CreateUser(name)).split(",")[0]);
			return Integer.parseInt(in.readLine().split(",")[1]);
		}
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
		assertEquals(PacketCreator.CreateUserFailedUsernameExists(), p.ask(PacketCreator.CreateUser("ONE")));
		for (int i = 1; i < ARServer.MaxUsersPerAccount; i++) {
			p.create("more" + i);
		}
		assertEquals(PacketCreator.CreateUserFailedTooManyUsers(), p.ask(PacketCreator.CreateUser("another")));
	}
}

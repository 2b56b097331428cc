/*
 * Each test opens its own JDBC connection to mcm_test, drops the plug-in's two tables and boots a
 * fresh server in a temporary folder, so the plug-in's enable step must create the tables again.
 * Console lines go through run, which clears the captured output first and returns what those
 * lines printed. The helpers insert, item and rows set up and read the tables directly, past the
 * plug-in. Tests drive the mcm command as Steve, who joins and gets mcm.admin before each test, or
 * as Alex, who never does.
 */
package me.solsato.mycraftmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in from target/classes into the stand-in server as the server loads its jar, with
 * config.yml pointing at the test database that the README prepares, and reads what the senders
 * are sent from the console.
 */
class MainTest {
	@TempDir
	File folder;
	Server server;
	Connection db;
	/**
	 * The real standard output, kept so stop can put it back after the test.
	 */
	PrintStream console = System.out;
	/**
	 * Everything printed during a test lands here, both messages to senders and commands the
	 * console runs.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeEach
	void enable() throws Exception {
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/mcm_test", "mcm", "mcm");
		// Both tables are dropped so every test starts empty and enabling has to recreate them.
		db.createStatement().execute("DROP TABLE IF EXISTS mcm_items, mcm_purchase");
		File config = new File(folder, "plugins/MyCraftMarket/config.yml");
		config.getParentFile().mkdirs();
		Files.writeString(config.toPath(), "MySQL:\n  Host: localhost\n  Port: 3306\n  Database: mcm_test\n  UserName: mcm\n  Password: mcm\n");
		// Autoflush sends each println to the buffer at once, and output is redirected before load
		// so anything onEnable prints is captured as well.
		System.setOut(new PrintStream(out, true));
		server = new Server(folder);
		server.load(new File("target/classes"));
		// Steve is online and holds mcm.admin in every test; Alex is never granted anything, so he
		// stands for a sender without the permission.
		run("join Steve", "grant Steve mcm.admin");
	}

	@AfterEach
	void stop() throws Exception {
		// The server stops, running the plug-in's onDisable, before standard output is restored,
		// so anything printed on shutdown stays in the buffer.
		server.stop();
		System.setOut(console);
		db.close();
	}

	String run(String... lines) {
		// Each console line waits for the main thread to finish it, so the returned text is
		// complete, though a scheduled task may also print between lines.
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString();
	}

	void insert(String sql, String... values) throws SQLException {
		PreparedStatement statement = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// JDBC parameters count from 1, so values[0] fills the first placeholder.
			statement.setString(i + 1, values[i]);
		}
		statement.execute();
	}

	void item(String name, String cost, String commands) throws SQLException {
		insert("INSERT INTO mcm_items (name, img_name, description, cost, commands) VALUES (?, '', '', ?, ?)", name, cost, commands);
	}

	List<String> rows(String sql) throws SQLException {
		ResultSet result = db.createStatement().executeQuery(sql);
		List<String> rows = new ArrayList<>();
		while (result.next()) {
			// Only the first column is kept, which is why queries concatenate columns when several
			// must be compared.
			rows.add(result.getString(1));
		}
		return rows;
	}

	@Test
	void enableWritesDefaultConfigAndCreatesTables(@TempDir File empty) throws Exception {
		assertEquals(List.of("mcm_items", "mcm_purchase"), rows("SHOW TABLES"));
		// A second server in an empty folder finds no config.yml, so loading the plug-in there
		// must write the default one with its five MySQL keys.
		new Server(empty).load(new File("target/classes"));
		Map<String, Map<String, Object>> config = new Yaml().load(Files.readString(new File(empty, "plugins/MyCraftMarket/config.yml").toPath()));
		assertEquals(Set.of("Host", "Port", "Database", "UserName", "Password"), config.get("MySQL").keySet());
	}

	@Test
	void onlyGrantedSendersUseMcm() {
		for (String line : List.of("as Alex mcm new Sword", "mcm list")) {
			String said = run(line);
			// Each refused command must print exactly two lines, one of them the permission
			// notice.
			assertEquals(2, said.lines().count(), said);
			assertTrue(said.contains("You don't have permission to use"), said);
		}
		assertTrue(run("as Steve mcm").contains("Steve: §7|| §2/mcm new §6<name> §7- add new items to website"));
	}

	@Test
	void addsAnItemStepByStep() throws Exception {
		run("as Steve mcm new Diamond Sword", "as Steve mcm img http://shop/sword.png", "as Steve mcm desc A sharp sword", "as Steve mcm cost 5 coins",
				"as Steve mcm command give %player% diamond_sword 1", "as Steve mcm command say thanks %player%");
		assertTrue(run("as Steve mcm confirm").contains("Steve: Your item has been added to your website."));
		// The two command steps are stored in the order given, joined by a colon.
		assertEquals(List.of("Diamond Sword|http://shop/sword.png|A sharp sword|5|give %player% diamond_sword 1:say thanks %player%"),
				rows("SELECT CONCAT_WS('|', name, img_name, description, cost, commands) FROM mcm_items"));
	}

	@Test
	void refusesStepsOutOfOrderOrWithoutArgument() throws Exception {
		assertTrue(run("as Steve mcm img http://shop/sword.png").contains("start from the beggining /mcm new"));
		run("as Steve mcm new Sword");
		assertTrue(run("as Steve mcm img").contains("You must type a name"));
		assertTrue(run("as Steve mcm confirm").contains("start from the beggining /mcm new"));
		// Neither refused step nor the early confirm may write a row.
		assertEquals(List.of(), rows("SELECT name FROM mcm_items"));
	}

	@Test
	void listsEachItemWithItsCost() throws Exception {
		item("Diamond Sword", "5", "say 1");
		item("Bow", "3", "say 2");
		String said = run("as Steve mcm list");
		// Items are listed in insertion order, one line each.
		assertTrue(said.contains("Steve: Name: Diamond Sword || Cost: 5\nSteve: Name: Bow || Cost: 3"), said);
	}

	@Test
	void deletesItemsByName() throws Exception {
		item("Diamond Sword", "5", "say 1");
		item("Bow", "3", "say 2");
		assertTrue(run("as Steve mcm delete Diamond Sword").contains("Your item has been deleted"));
		assertEquals(List.of("Bow"), rows("SELECT name FROM mcm_items"));
		assertTrue(run("as Steve mcm delete").contains("You must type a name /mcm delete <Name of your item>"));
	}

	@Test
	void deliversPurchasesToPlayersOnline() throws Exception {
		item("Diamond Sword", "5", "give %player% diamond_sword 1:say thanks %player%");
		// Only Steve is online; Alex never joined and Nothing names no item, so those two
		// purchases are expected to stay in the table.
		for (String[] purchase : new String[][] { { "Steve", "Diamond Sword" }, { "Alex", "Diamond Sword" }, { "Steve", "Nothing" } }) {
			insert("INSERT INTO mcm_purchase (username, item) VALUES (?, ?)", purchase);
		}
		// Delivery happens on a scheduled task, so the test polls up to 300 times at 50 ms, about
		// 15 seconds, for the last delivered command.
		for (int i = 0; i < 300 && !out.toString().contains("say thanks Steve"); i++) {
			Thread.sleep(50);
		}
		assertTrue(out.toString().contains("CONSOLE ran: give Steve diamond_sword 1\nCONSOLE ran: say thanks Steve"), out.toString());
		// Ordering by id shows that only Steve's delivered row is removed and the other two keep
		// their order.
		assertEquals(List.of("Alex Diamond Sword", "Steve Nothing"), rows("SELECT CONCAT(username, ' ', item) FROM mcm_purchase ORDER BY id"));
	}
}

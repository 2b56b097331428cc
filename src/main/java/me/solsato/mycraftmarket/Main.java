/*
 * Loads MySQL settings from the plugin config, creates the item and purchase tables when the
 * plugin is enabled, and then polls the purchase table every 10 seconds to deliver purchases. Each
 * purchase row names a player and an item. When that player is online, every ':'-separated command
 * stored for the item runs from the console with %player% replaced by the player's name, and the
 * purchase row is deleted. The MySQL holder and the connection field are public so the command
 * handler can open its own connections through them.
 */
package me.solsato.mycraftmarket;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import me.solsato.mycraftmarket.commands.MCM;
import me.solsato.mycraftmarket.mysql.MySQL;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Main extends JavaPlugin {
	/**
	 * These run when the plugin object is constructed, before onEnable, so defaults written to a
	 * newly created config in onEnable reach these fields only on a later load.
	 */
	public String host = getConfig().getString("MySQL.Host");
	public String port = getConfig().getString("MySQL.Port");
	public String database = getConfig().getString("MySQL.Database");
	public String UserName = getConfig().getString("MySQL.UserName");
	public String password = getConfig().getString("MySQL.Password");

	public MySQL MySQL = new MySQL(host, port, database, UserName, password);
	/**
	 * onEnable and the command handler both assign a fresh connection to this field before each
	 * use and close it after the work succeeds.
	 */
	public Connection c = null;
	public String name = "§8§l[§2§lM§7§ly§2§lC§7§lraft§2§lM§7§larket§8§l]";

	@Override
	public void onEnable() {
		
		getCommand("mcm").setExecutor(new MCM(this));
		try {
			File file = new File(getDataFolder(), "config.yml");
			// Defaults are written only when no config file exists yet, so an edited config is
			// never overwritten.
			if (!file.exists()) {
				getConfig().set("MySQL.Host", "localhost");
				getConfig().set("MySQL.Port", "3306");
				getConfig().set("MySQL.Database", "");
				getConfig().set("MySQL.UserName", "");
				getConfig().set("MySQL.Password", "");
				saveConfig();

			}
			c = MySQL.openConnection();

			Statement statement1 = c.createStatement();
			String createitems = "CREATE TABLE IF NOT EXISTS `mcm_items` (`id` int(11) NOT NULL AUTO_INCREMENT, `name` varchar(256) COLLATE utf8_unicode_ci NOT NULL, `img_name` varchar(256) COLLATE utf8_unicode_ci NOT NULL, `description` varchar(256) COLLATE utf8_unicode_ci NOT NULL, `cost` varchar(255) COLLATE utf8_unicode_ci NOT NULL, `commands` varchar(255) COLLATE utf8_unicode_ci NOT NULL, PRIMARY KEY (`id`))";
			statement1.execute(createitems);
			Statement statement2 = c.createStatement();
			String createpurchase = "CREATE TABLE IF NOT EXISTS `mcm_purchase` (`id` int(32) NOT NULL AUTO_INCREMENT, `username` varchar(36), `item` varchar(36), PRIMARY KEY (`id`))";
			statement2.execute(createpurchase);
			// The polling task opens its own connection on each run, so closing c on the next line
			// does not stop it.
			check();
			c.close();

		} catch (ClassNotFoundException | SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisable() {

	}

	public void check() {
		BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
		// Runs on the main thread, where players may be looked up and commands dispatched. The
		// first run is immediate and later runs come every 200 ticks, which is 10 seconds at 20
		// ticks per second.
		scheduler.runTaskTimer(this, new Runnable() {

			@Override
			public void run() {
				Statement statement = null;
				Statement statement1 = null;
				PreparedStatement statement2 = null;

				ResultSet purchases = null;
				
				// Each run gets a new connection, which try-with-resources closes at the end of
				// the run even when a query throws.
				try (Connection c = MySQL.openConnection()) {

					statement = c.createStatement();
					statement1 = c.createStatement();
					statement2 = c.prepareStatement("SELECT * FROM mcm_items WHERE name = ?;");

					purchases = statement
							.executeQuery("SELECT * FROM mcm_purchase;");
					while (purchases.next()) {

						String user = purchases.getString("username");
						String item = purchases.getString("item");
						int id = purchases.getInt("id");
						// getPlayerExact finds only online players, so rows for offline or unknown
						// names stay in the table and are retried on later runs.
						Player player = user == null ? null : Bukkit.getPlayerExact(user);
						if (player != null) {
							String playerName = player.getName();
							statement2.setString(1, item);
							ResultSet items = statement2.executeQuery();
							while (items.next()) {
								String cmd = items.getString("commands");
								// Item commands are stored ':'-separated
								String[] parts = cmd.split(":");

								for (int i = 0; i < parts.length; i++) {
									Bukkit.getServer().dispatchCommand(
											Bukkit.getServer()
													.getConsoleSender(),
											parts[i].replace("%player%", playerName));
									// The delete matches the purchase row's own id, so two
									// purchases of the same item are delivered and removed
									// separately.
									statement1.execute("DELETE FROM mcm_purchase where id = '" + id + "'");
								}
							}

						}

					}

				} catch (SQLException | ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
	
		}, 0, 200L);

	}
}

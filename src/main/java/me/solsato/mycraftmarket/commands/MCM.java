/*
 * Handles the /mcm admin command, which builds a shop item over several steps and writes it to the
 * mcm_items table, and also lists and deletes items there. The steps run new, img, desc, cost,
 * command (repeatable) and confirm. Each step is accepted only if the sender's value from the step
 * before is present in the matching map, so the maps act as a per-sender progress record. confirm
 * inserts the five collected values with a prepared statement and then clears the sender's draft,
 * while list and delete query mcm_items directly through a connection opened by the plugin.
 */
package me.solsato.mycraftmarket.commands;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import me.solsato.mycraftmarket.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class MCM implements CommandExecutor {
	public Main plugin;

	public MCM(Main plugin) {
		this.plugin = plugin;
	}

	/**
	 * Each map holds one draft field per sender, filled in step order; a sender appears in a later
	 * map only after reaching that step, and new or confirm removes the sender from all five.
	 */
	public HashMap<CommandSender, String> newmcm = new HashMap<CommandSender, String>();
	public HashMap<CommandSender, String> imgurl = new HashMap<CommandSender, String>();
	public HashMap<CommandSender, String> desc = new HashMap<CommandSender, String>();
	public HashMap<CommandSender, String> cost = new HashMap<CommandSender, String>();
	public HashMap<CommandSender, String> commands = new HashMap<CommandSender, String>();

	/**
	 * Empties the maps for this sender alone, so other senders keep their pending items.
	 */
	public void clear(CommandSender sender) {
		newmcm.remove(sender);
		imgurl.remove(sender);
		desc.remove(sender);
		cost.remove(sender);
		commands.remove(sender);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("mcm")) {
			// With PermissionDefault.FALSE, no sender holds mcm.admin by default, operators
			// included, unless it is granted explicitly.
			Permission perm = new Permission("mcm.admin",
					PermissionDefault.FALSE);
			if (sender.hasPermission(perm)) {
				if (args.length == 0) {
					sender.sendMessage("§7§l================" + plugin.name
							+ "§7§l================");
					sender.sendMessage("§7|| §2/mcm new §6<name> §7- add new items to website");
					sender.sendMessage("§7|| §2/mcm list §7- Lists all items on website");
					sender.sendMessage("§7|| §2/mcm delete §6<name> §7- Deletes item from website");
					sender.sendMessage("§7§l=============================================");
				} else {
					// The subcommand checks are separate if blocks rather than else-if, but
					// args[0] can equal only one name, so at most one runs; an unknown name sends
					// nothing.
					if (args[0].equalsIgnoreCase("new")) {
						if (args.length == 1) {
							sender.sendMessage("§7§l================"
									+ plugin.name + "§7§l================");
							sender.sendMessage("You must type a name /mcm new <Name of your item>");

						} else {
							// Starting a new item discards any earlier unfinished draft from this
							// sender, so an old image, cost or command list never carries over.
							clear(sender);
							StringBuilder sb = new StringBuilder();
							for (int i = 1; i < args.length; i++) {
								sb.append(args[i]).append(" ");
							}
							// Words after the subcommand are rejoined with single spaces; for /mcm
							// new Diamond Sword, args is [new, Diamond, Sword] and the name
							// becomes Diamond Sword.
							String iname = sb.toString().trim();
							newmcm.put(sender, iname);
							sender.sendMessage("§7§l================"
									+ plugin.name + "§7§l================");
							sender.sendMessage("Your item's name has been added");
							sender.sendMessage("Now type /mcm img <url to your image>");
						}

					}
					if (args[0].equalsIgnoreCase("img")) {
						// img is refused until a name has been given with new.
						if (newmcm.containsKey(sender)) {
							if (args.length == 1) {
								sender.sendMessage("§7§l================"
										+ plugin.name + "§7§l================");
								sender.sendMessage("You must type a name /mcm new <Name of your item>");
							} else {
								StringBuilder sb = new StringBuilder();
								for (int i = 1; i < args.length; i++) {
									sb.append(args[i]).append(" ");
								}
								String iurl = sb.toString().trim();
								imgurl.put(sender, iurl);
								sender.sendMessage("§7§l================"
										+ plugin.name + "§7§l================");
								sender.sendMessage("Your item's image has been added.");
								sender.sendMessage("Now type /mcm desc <description>");
							}
						} else {
							sender.sendMessage("§7§l================"
									+ plugin.name + "§7§l================");
							sender.sendMessage("To start making a new item you must start from the beggining /mcm new");
						}

					}
					if (args[0].equalsIgnoreCase("desc")) {
						if (imgurl.containsKey(sender)) {
							if (args.length == 1) {
								sender.sendMessage("§7§l================"
										+ plugin.name + "§7§l================");
								sender.sendMessage("You must type a name /mcm new <Name of your item>");
							} else {
								StringBuilder sb = new StringBuilder();
								for (int i = 1; i < args.length; i++) {
									sb.append(args[i]).append(" ");
								}
								String idesc = sb.toString().trim();
								desc.put(sender, idesc);
								sender.sendMessage("§7§l================"
										+ plugin.name + "§7§l================");
								sender.sendMessage("Your item's description has been added.");
								sender.sendMessage("Now type /mcm cost <amount>");
							}
						} else {
							sender.sendMessage("To start making a new item you must start from the beggining /mcm new");
						}
					}
					if (args[0].equalsIgnoreCase("cost")) {
						if (desc.containsKey(sender)) {
							if (args.length == 1) {
								sender.sendMessage("§7§l================"
										+ plugin.name + "§7§l================");
								sender.sendMessage("You must type a name /mcm new <Name of your item>");
							} else {
								// Only the first word is kept, so /mcm cost 10 coins stores 10,
								// held as text to match the varchar cost column.
								cost.put(sender, args[1]);
								sender.sendMessage("§7§l================"
										+ plugin.name + "§7§l================");
								sender.sendMessage("Your item's cost has been added.");
								sender.sendMessage("Now type /mcm command <command> to add a new command");
							}
						} else {
							sender.sendMessage("To start making a new item you must start from the beggining /mcm new");
						}
					}
					if (args[0].equalsIgnoreCase("command")) {
						if (cost.containsKey(sender)) {
							if (args.length == 1) {
								sender.sendMessage("§7§l================"
										+ plugin.name + "§7§l================");
								sender.sendMessage("You must type a name /mcm new <Name of your item>");
							} else {
								StringBuilder sb = new StringBuilder();
								for (int i = 1; i < args.length; i++) {
									sb.append(args[i]).append(" ");
								}

								String cmds = sb.toString().trim();

								// Several commands are joined with ':'
								if (!commands.containsKey(sender)) {
									// Adding give %player% diamond and then say hi stores give
									// %player% diamond:say hi, which the polling task splits back
									// into two commands; a ':' typed inside one command is split
									// the same way.
									commands.put(sender, cmds);
								} else {
									String newcmd = commands.get(sender) + ":" + cmds;
									commands.put(sender, newcmd);
								}
								sender.sendMessage("§7§l================"
										+ plugin.name + "§7§l================");
								sender.sendMessage("Your command has been added.");
								sender.sendMessage("Type /mcm command <command> to add another or type /mcm confirm to complete.");
							}
						} else {
							sender.sendMessage("§7§l================"
									+ plugin.name + "§7§l================");
							sender.sendMessage("To start making a new item you must start from the beggining /mcm new");
						}

					}
					if (args[0].equalsIgnoreCase("confirm")) {
						// Only the last map is checked, because the step guards ensure that a
						// sender with commands also has a name, image, description and cost.
						if (commands.containsKey(sender)) {

							try {
								// A new connection is stored in the plugin's shared field and
								// closed after the insert.
								plugin.c = plugin.MySQL.openConnection();
								PreparedStatement ps = plugin.c
										.prepareStatement("INSERT INTO `mcm_items`(`name`, `img_name`,`description`,`cost`,`commands`) VALUES (?, ?, ?, ?, ?);");

								ps.setString(1, newmcm.get(sender));
								ps.setString(2, imgurl.get(sender));
								ps.setString(3, desc.get(sender));
								ps.setString(4, cost.get(sender));
								ps.setString(5, commands.get(sender));
								ps.executeUpdate();
								plugin.c.close();
								sender.sendMessage("§7§l================"
										+ plugin.name + "§7§l================");
								sender.sendMessage("Your item has been added to your website.");

							} catch (SQLException | ClassNotFoundException e) {
								e.printStackTrace();
							}
							// This runs after the try whether the insert succeeded or threw, so a
							// failed confirm also discards the draft.
							clear(sender);

						} else {
							sender.sendMessage("§7§l================"
									+ plugin.name + "§7§l================");
							sender.sendMessage("To start making a new item you must start from the beggining /mcm new");

						}
					}
					// list needs no draft and no further arguments, and it shows each row as its
					// name and cost.
					if (args[0].equalsIgnoreCase("list")) {

						try {
							plugin.c = plugin.MySQL.openConnection();
							Statement statement = plugin.c.createStatement();
							ResultSet items = statement
									.executeQuery("SELECT * FROM mcm_items");
							sender.sendMessage("§7§l================" + plugin.name
									+ "§7§l================");
							while (items.next()) {
								String name = items.getString("name");
								String icost = items.getString("cost");
								sender.sendMessage("Name: " + name + " || Cost: " + icost);
							}
							plugin.c.close();
						} catch (SQLException | ClassNotFoundException e) {
							e.printStackTrace();
						}

					}

					if (args[0].equalsIgnoreCase("delete")) {
						if (args.length == 1) {
							sender.sendMessage("§7§l================" + plugin.name
									+ "§7§l================");
							sender.sendMessage("You must type a name /mcm delete <Name of your item>");
						} else {
							try {
								plugin.c = plugin.MySQL.openConnection();
								// Deletes every row whose name equals the joined argument text, so
								// items sharing a name are all removed; a name that matches
								// nothing still reports the item as deleted.
								PreparedStatement statement1 = plugin.c.prepareStatement("DELETE FROM mcm_items where name = ?");
								StringBuilder sb = new StringBuilder();
								for (int i = 1; i < args.length; i++) {
									sb.append(args[i]).append(" ");
								}
								String name = sb.toString().trim();
								statement1.setString(1, name);
								statement1.execute();
								plugin.c.close();
								sender.sendMessage("§7§l================"
										+ plugin.name + "§7§l================");
								sender.sendMessage("Your item has been deleted");
								// Returns here after a successful delete; the final return gives
								// the same result.
								return true;
							} catch (SQLException | ClassNotFoundException e) {
								e.printStackTrace();
							}

						}
					}
				}

			} else {
				sender.sendMessage("§7§l================" + plugin.name
						+ "§7§l================");
				sender.sendMessage("You don't have permission to use "
						+ plugin.name);
			}
		}

		// Returning true on every path tells Bukkit the command was handled, so it never prints
		// the command's registered usage message.
		return true;

	}

}

package org.bukkit;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's Bukkit class: it hands on to the one running stand-in Server.
 */
public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static Player getPlayerExact(String name) {
		return server.getPlayerExact(name);
	}
}

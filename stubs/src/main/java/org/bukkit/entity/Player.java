package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player: a name and the permissions granted to it.
 */
public class Player extends CommandSender {
	public Player(String name) {
		super(name);
	}

	@Override
	public void sendMessage(String message) {
		super.sendMessage(getName() + ": " + message);
	}
}

package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server that hosts Bukkit plug-ins, no game in it. Started in a folder
 * that holds plugins/, it loads each jar there, then reads console lines: join, quit, grant, as,
 * stop, or a command line of the console. As in Bukkit, the console's lines, onEnable and the
 * scheduler's tasks run on one main thread, and commands are dispatched there alone.
 */
public class Server {
	private final File pluginsFolder;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Set<Player> online = new HashSet<>();
	private Thread mainThread;
	private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(task -> {
		mainThread = new Thread(task, "Server thread");
		mainThread.setDaemon(true);
		return mainThread;
	});
	private final BukkitScheduler scheduler = new BukkitScheduler(main);
	private final CommandSender console = new CommandSender("CONSOLE");

	public Server(File folder) {
		pluginsFolder = new File(folder, "plugins");
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		for (File jar : server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"))) {
			server.load(jar);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			server.console(line);
		}
		server.stop();
	}

	/**
	 * Loads a plug-in from a jar or a classes folder as Bukkit does: plugin.yml, then the main class
	 * through the plug-in's own class loader, its commands, and onEnable on the main thread.
	 */
	@SuppressWarnings("unchecked")
	public void load(File source) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { source.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin.loading = new File(pluginsFolder, (String) description.get("name"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
			commands.put(name.toLowerCase(), new PluginCommand(name));
		}
		plugins.add(plugin);
		onMain(plugin::onEnable);
	}

	public void console(String line) {
		onMain(() -> {
			String[] words = line.split(" ", 3);
			switch (words[0]) {
			case "join" -> online.add(player(words[1]));
			case "quit" -> online.remove(player(words[1]));
			case "grant" -> player(words[1]).permissions.add(words[2]);
			case "as" -> dispatchCommand(player(words[1]), words[2]);
			default -> dispatchCommand(console, line);
			}
		});
	}

	private void onMain(Runnable work) {
		try {
			main.submit(work).get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	private Player player(String name) {
		return players.computeIfAbsent(name.toLowerCase(), key -> new Player(name));
	}

	public void stop() throws InterruptedException {
		for (JavaPlugin plugin : plugins) {
			onMain(plugin::onDisable);
		}
		main.shutdownNow();
		main.awaitTermination(1, TimeUnit.MINUTES);
	}

	public Player getPlayerExact(String name) {
		Player player = players.get(name.toLowerCase());
		return player != null && online.contains(player) ? player : null;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/**
	 * Runs a plug-in's command through its executor; any other line stands for a vanilla command and
	 * is printed with its sender.
	 */
	public boolean dispatchCommand(CommandSender sender, String line) {
		if (Thread.currentThread() != mainThread) {
			throw new IllegalStateException("Command dispatched off the main thread: " + line);
		}
		String[] words = line.split(" ");
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null) {
			System.out.println(sender.getName() + " ran: " + line);
			return true;
		}
		return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}

// Stand-in for a Minecraft server, not the real one: loads the plug-in that plugin.yml names, reads console
// lines ("op NAME", "NAME /command args", "command args", "stop") and runs the scheduler at 20 ticks a second.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, BukkitScheduler {
	private final PrintStream out;
	private final CommandSender console;
	private final Map<String, Object> commands;
	private final JavaPlugin plugin;
	private final Set<String> operators = new HashSet<>();
	private final Map<Integer, Runnable> tasks = new HashMap<>();
	private final Map<Integer, Long> dueTicks = new HashMap<>();
	private long tick;
	private int lastTaskId;

	public StandInServer(File pluginsFolder, PrintStream out) throws Exception {
		this.out = out;
		console = new StandInSender("CONSOLE");
		Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		commands = (Map<String, Object>) description.get("commands");
		Bukkit.setServer(this);
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.getLogger().setUseParentHandlers(false);
		plugin.getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLoggerName() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		plugin.onEnable();
	}

	/** Runs one console line; false once the server stops. */
	public boolean dispatch(String line) {
		String[] words = line.trim().split(" +");
		if (words[0].equals("stop")) {
			plugin.onDisable();
			return false;
		}
		if (words[0].equals("op") && words.length == 2) {
			operators.add(words[1]);
			out.println("Made " + words[1] + " a server operator");
			return true;
		}
		CommandSender sender = console;
		if (words.length > 1 && words[1].startsWith("/")) {
			sender = new StandInPlayer(words[0]);
			words = Arrays.copyOfRange(words, 1, words.length);
			words[0] = words[0].substring(1);
		}
		String label = words[0].toLowerCase();
		if (label.isEmpty()) {
			return true;
		}
		if (!commands.containsKey(label)) {
			sender.sendMessage("Unknown command");
			return true;
		}
		try {
			plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			out.println("Error while running /" + label + ": " + e);
		}
		return true;
	}

	public void tick() {
		tick++;
		for (Integer id : new ArrayList<>(dueTicks.keySet())) {
			if (dueTicks.containsKey(id) && dueTicks.get(id) <= tick) {
				dueTicks.remove(id);
				tasks.remove(id).run();
			}
		}
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public int broadcastMessage(String message) {
		out.println(message);
		// Returns 1 regardless, where Bukkit returns the number of players the message reached.
		return 1;
	}

	/**
	 * The plugin argument is ignored; Bukkit ties each task to its plug-in and cancels them all
	 * when that plug-in is disabled.
	 */
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.put(++lastTaskId, task);
		dueTicks.put(lastTaskId, tick + delay);
		return lastTaskId;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
		dueTicks.remove(taskId);
	}

	private class StandInSender implements CommandSender {
		private final String name;

		StandInSender(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean hasPermission(String permission) {
			// The node is ignored: the console and ops always pass and other players never do,
			// whereas Bukkit looks up the node's own setting and default.
			return this == console || operators.contains(name);
		}

		public void sendMessage(String message) {
			// Player messages go to this stream tagged with the name, whereas Bukkit sends them to
			// that player's client.
			out.println(this == console ? message : "[" + name + "] " + message);
		}
	}

	private class StandInPlayer extends StandInSender implements Player {
		StandInPlayer(String name) {
			super(name);
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("plugins"), System.out);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			long nextTick = System.currentTimeMillis() + 50;
			for (String line; (line = lines.poll(nextTick - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
				if (!server.dispatch(line)) {
					System.exit(0);
				}
			}
			server.tick();
		}
	}
}

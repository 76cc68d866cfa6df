// Stand-in server: hosts one plug-in so it can be tried and tested; not the real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Hosts one plug-in, loaded through its plugin.yml, with one world, "world", whose time runs
 * 0..23999, and one player standing in it. Each tick runs the console line that arrived for it,
 * then the scheduled tasks that are due, then advances the time. Lines: "soundschedule ..." runs
 * as the console, "/soundschedule ..." as the player, a line ending in a Tab prints completions
 * instead, "time set N" sets the world's time and "stop" disables the plug-in.
 */
public class StandInServer implements Server, BukkitScheduler {
	private final World world = new World("world");
	private final Location spot = new Location(this.world, 12.5D, 64D, -7.5D);
	private final List<Task> tasks = new ArrayList<>();
	private final PrintStream out;
	private final CommandSender console;
	private final Player player;
	private final PluginClassLoader loader;
	private final JavaPlugin plugin;
	private long tick;
	private boolean stopped;

	public StandInServer(File pluginFile, File serverFolder, PrintStream out) throws Exception {
		this.out = out;
		this.console = out::println;
		this.player = new Player() {
			public void sendMessage(String message) {
				out.println("[player] " + message);
			}

			public World getWorld() {
				return StandInServer.this.world;
			}

			public Location getLocation() {
				return StandInServer.this.spot;
			}

			public void playSound(Location location, String sound, float volume, float pitch) {
				out.println("player hears " + sound + " in " + location.getWorld().getName() + " at " + location.getX() + " " + location.getY() + " " + location.getZ() + " volume " + volume + " pitch " + pitch);
			}
		};
		this.world.getPlayers().add(this.player);
		Bukkit.setServer(this);
		this.loader = new PluginClassLoader(pluginFile, serverFolder);
		this.plugin = (JavaPlugin) this.loader.loadClass(this.loader.getMain()).getDeclaredConstructor().newInstance();
		this.plugin.onEnable();
	}

	public List<World> getWorlds() {
		return List.of(this.world);
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		this.tasks.add(new Task(task, this.tick + delay, period));
		return this.tasks.size();
	}

	public boolean isStopped() {
		return this.stopped;
	}

	/**
	 * One tick; the line is the console line that arrived for it, or null.
	 */
	public void tick(String line) {
		if (line != null) {
			this.run(line);
		}
		if (this.stopped) {
			return;
		}
		for (Task task : this.tasks) {
			if (this.tick >= task.due) {
				task.runnable.run();
				task.due = this.tick + task.period;
			}
		}
		this.tick++;
		this.world.setTime((this.world.getTime() + 1) % 24000);
	}

	private void run(String line) {
		boolean complete = line.endsWith("\t");
		String text = complete ? line.substring(0, line.length() - 1) : line;
		CommandSender sender = text.startsWith("/") ? this.player : this.console;
		text = text.startsWith("/") ? text.substring(1) : text;
		String[] words = text.split(" ", -1);
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		PluginCommand command = this.loader.getCommands().get(words[0].toLowerCase());
		if (text.equals("stop")) {
			this.stop();
		} else if (text.matches("time set \\d+")) {
			this.world.setTime(Long.parseLong(words[2]) % 24000);
		} else if (command == null) {
			this.out.println("Unknown command: " + text);
		} else if (complete) {
			this.out.println(command.tabComplete(sender, words[0], args));
		} else if (!command.execute(sender, words[0], args)) {
			sender.sendMessage(command.getUsage().replace("<command>", words[0]));
		}
	}

	public void stop() {
		if (!this.stopped) {
			this.stopped = true;
			this.plugin.onDisable();
		}
	}

	/**
	 * Starts the plug-in jar given as the argument with the current folder as the server's, then
	 * ticks 20 times a second, taking at most one console line a tick; the end of input stops it.
	 */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args[0]), new File("."), System.out);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (!server.isStopped()) {
			server.tick(lines.poll());
			Thread.sleep(50L);
		}
	}

	private static class Task {
		private final Runnable runnable;
		private final long period;
		private long due;

		private Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}
}

/*
 * Handles the soundschedule command and its tab completion, editing the plugin's per-world
 * schedule map in place. onCommand removes the subcommand word and passes the remaining arguments
 * to add, set, move, rename, remove or timeline. Each of these reads the schedule through
 * getWorldSoundEvents, which is keyed first by world name and then by tick of the day, with each
 * time holding a SoundPlayEvent of named sounds. The world used is the sender's own when the
 * sender is an entity, and otherwise the server's first world. Subcommands report problems as
 * messages and still return true, so only an empty or unknown subcommand returns false.
 */
package name.valrivio.soundschedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.util.StringUtil;

public class SSCommandExecutor implements CommandExecutor, TabCompleter {
	/**
	 * Plugin instance whose schedule maps and time-name lookups every subcommand reads and changes
	 * directly.
	 */
	private SoundSchedule soundSchedule;
	
	public SSCommandExecutor(SoundSchedule plugin) {
		this.soundSchedule = plugin;
	}
	
	/**
	 * Builds candidates from the argument position and the subcommand, then keeps only those that
	 * start with the partly typed last argument. For example, "move noon bell " with an empty
	 * fourth argument offers every defined time name as the destination.
	 */
	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		List<String> possibleCompletions = new ArrayList<String>();
		if (args.length == 1) {
			possibleCompletions.add("add");
			possibleCompletions.add("set");
			possibleCompletions.add("move");
			possibleCompletions.add("rename");
			possibleCompletions.add("remove");
			possibleCompletions.add("timeline");
		} else if ((args.length == 2 && !args[0].equalsIgnoreCase("timeline")) || (args.length == 4 && args[0].equalsIgnoreCase("move"))) {
			// The second argument of every subcommand except timeline is a time, and so is the
			// destination of a single-sound move.
			possibleCompletions.addAll(this.soundSchedule.getDefinedTimeNames());
		} else if ((args.length == 3) && (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("move") || args[0].equalsIgnoreCase("rename"))) {
			Map<String,Map<Long,SoundPlayEvent>> worldsSoundEvents = this.soundSchedule.getWorldSoundEvents();
			// Uses the same world rule as the subcommands, so the names offered are the ones the
			// command would find.
			String worldName = sender instanceof Entity ? ((Entity) sender).getWorld().getName() : Bukkit.getWorlds().get(0).getName();
			if (worldsSoundEvents.containsKey(worldName)) {
				Map<Long,SoundPlayEvent> soundEvents = worldsSoundEvents.get(worldName);
				// getTime accepts a defined time name or a raw tick count; -1 means the text is
				// neither, so no names are offered.
				long time = this.getTime(args[1]);
				if (time >= 0L && soundEvents.containsKey(time)) {
					possibleCompletions.addAll(soundEvents.get(time).getSoundNames());
				}
			}
		} else if (args.length == 4 && args[0].equalsIgnoreCase("set")) {
			possibleCompletions.add("sound");
			possibleCompletions.add("pitch");
			possibleCompletions.add("location");
			possibleCompletions.add("range");
		} else if (args.length == 5 && args[3].equalsIgnoreCase("range")) {
			// Any command whose fourth argument is range, as in set, gets global offered as its
			// value.
			possibleCompletions.add("global");
		}
		
		List<String> completions = new ArrayList<String>();
        StringUtil.copyPartialMatches(args[args.length - 1], possibleCompletions, completions);
        return completions;
	}
	
	/**
	 * Resolves a defined time name first; otherwise it parses a tick count and wraps it into one
	 * day in steps of 24000. For example, -1000 becomes 23000 and 30000 becomes 6000, while
	 * exactly 24000 is kept. Returns -1 when the text is neither a name nor a number, and callers
	 * treat that as invalid.
	 */
	public long getTime(String timeArgument) {
		long time;
		if (this.soundSchedule.hasDefinedTime(timeArgument)) {
			time = this.soundSchedule.getTimeForName(timeArgument);
		} else {
			try {
				time = Long.parseLong(timeArgument);
				while (time < 0L) {
					time += 24000L;
				}
				while (time > 24000L) {
					time -= 24000L;
				}
			} catch (NumberFormatException e) {
				return -1L;
			}
		}
		return time;
	}
	
	/**
	 * Starts from the command block's block position or the entity's position; any other sender,
	 * such as the console, gives a SoundLocation built from null.
	 */
	private SoundLocation getLocation(CommandSender sender) {
		Location location = null;
		if (sender instanceof BlockCommandSender) {
			location = ((BlockCommandSender) sender).getBlock().getLocation();
		} else if (sender instanceof Entity) {
			location = ((Entity) sender).getLocation();
		}
		return new SoundLocation(location);
	}
	
	/**
	 * Applies each coordinate as vanilla commands do: "~" adds the number after it (a bare "~"
	 * adds 0), and a plain number replaces the value. For example, "~2 64 ~" moves two blocks
	 * along x, sets y to 64 and keeps z. A bad number throws partway with earlier axes already
	 * changed, so callers discard the location on failure.
	 */
	private void parseLocation(SoundLocation location, String x, String y, String z) throws NumberFormatException {
		String coord = x;
    	if (coord.startsWith("~")) {
    		coord = coord.substring(1);
    		location.addX(coord.length() == 0 ? 0D : Double.parseDouble(coord));
    	} else {
    		location.setX(Double.parseDouble(coord));
    	}
    	coord = y;
    	if (coord.startsWith("~")) {
    		coord = coord.substring(1);
    		location.addY(coord.length() == 0 ? 0D : Double.parseDouble(coord));
    	} else {
    		location.setY(Double.parseDouble(coord));
    	}
    	coord = z;
    	if (coord.startsWith("~")) {
    		coord = coord.substring(1);
    		location.addZ(coord.length() == 0 ? 0D : Double.parseDouble(coord));
    	} else {
    		location.setZ(Double.parseDouble(coord));
    	}
	}
	
	/**
	 * Parses arguments by their count, falling through from 8 to 4 to 3 so that each longer form
	 * also parses every shorter part. The 8-argument form is time, name, sound, pitch, x, y, z,
	 * range; the 4-argument form stops after pitch; the 3-argument form is time, name, sound. Any
	 * other count, including 5 to 7, only prints usage.
	 */
	private boolean add(CommandSender sender, String[] args) {
		long time = -1L;
		String name = "";
		String sound = "";
		float pitch = 1F;
		// Float.MAX_VALUE is the value that set's global range option stores, so it is also the
		// default when no range is given.
		float volume = Float.MAX_VALUE;
		SoundLocation location = this.getLocation(sender);
		switch (args.length) {
		case 8:
			try {
				this.parseLocation(location, args[4], args[5], args[6]);
			} catch (NumberFormatException e) {
				sender.sendMessage("Must provide a valid coordinates");
				return true;
			}
			try {
				volume = Float.parseFloat(args[7]);
				if (volume < 0F) {
					sender.sendMessage("The be greater than 0");
					return true;
				}
			} catch (NumberFormatException e) {
				sender.sendMessage("Must provide a valid range");
				return true;
			}
		// There is no break above, so the 8-argument form continues here to parse pitch.
		case 4:
			try {
				pitch = Float.parseFloat(args[3]);
				if (pitch < 0.5F || pitch > 2F) {
					sender.sendMessage("Pitch must be in range 0.5 to 2");
					return true;
				}
			} catch (NumberFormatException e) {
				sender.sendMessage("Must provide a valid pitch");
				return true;
			}
		// Every valid form reaches this case; a negative result from getTimeForName rejects the
		// command.
		case 3:
			sound = args[2];
			name = args[1];
			time = this.soundSchedule.getTimeForName(args[0]);
			if (time < 0L) {
				sender.sendMessage("Must provide a valid time");
				return true;
			}
			break;
		default:
			sender.sendMessage("/soundschedule add <value | day | noon | night | midnight> <name> <sound> [pitch] [x] [y] [z] [range]");
			return true;
		}
		// Brings a time past 24000 back into one day, so 30000 becomes 6000.
		while (time > 24000L) {
			time -= 24000L;
		}
		Map<String,Map<Long, SoundPlayEvent>> worldsSoundEvents = this.soundSchedule.getWorldSoundEvents();
		String world = sender instanceof Entity ? ((Entity) sender).getWorld().getName() : Bukkit.getWorlds().get(0).getName();
		// Three cases: an existing world and time add the sound to that event, an existing world
		// alone starts a new event, and a new world gets a fresh time map. A name already used at
		// that time is refused.
		if (worldsSoundEvents.containsKey(world)) {
			Map<Long, SoundPlayEvent> soundEvents = worldsSoundEvents.get(world);
			if (soundEvents.containsKey(time)) {
				SoundPlayEvent event = soundEvents.get(time);
				if (event.has(name)) {
					sender.sendMessage("There is already " + name + " at " + this.soundSchedule.getNameForTime(time));
					return true;
				}
				event.add(name, new SoundInfo(sound, location, volume, pitch));
			} else {
				SoundPlayEvent event = new SoundPlayEvent();
				event.add(name, new SoundInfo(sound, location, volume, pitch));
				soundEvents.put(time,event);
			}
		} else {
			Map<Long,SoundPlayEvent> soundEvents = new HashMap<Long,SoundPlayEvent>();
			SoundPlayEvent event = new SoundPlayEvent();
			event.add(name, new SoundInfo(sound, location, volume, pitch));
			soundEvents.put(time,event);
			worldsSoundEvents.put(world, soundEvents);
		}
		sender.sendMessage("Set " + name + " to play at " + this.soundSchedule.getNameForTime(time));
		return true;
	}
	
	/**
	 * Changes one property of an existing sound, identified by time and name in the sender's
	 * world, after checking in turn that the world, the time and the name exist. The property word
	 * must match exactly in lower case; anything else prints usage.
	 */
	private boolean set(CommandSender sender, String[] args) {
		if (args.length < 3) {
			sender.sendMessage("/soundschedule set <value | day | noon | night | midnight> <name> <sound | pitch | location | range>");
			return true;
		}
		long time = this.soundSchedule.getTimeForName(args[0]);
		String name = args[1];
		Map<String, Map<Long, SoundPlayEvent>> worldsSoundEvents = this.soundSchedule.getWorldSoundEvents();
		String world = sender instanceof Entity ? ((Entity) sender).getWorld().getName() : Bukkit.getWorlds().get(0).getName();
		if (!worldsSoundEvents.containsKey(world)) {
			sender.sendMessage("There are no sound events in " + world);
			return true;
		}
		Map<Long,SoundPlayEvent> worldSoundEvents = worldsSoundEvents.get(world);
		if (!worldSoundEvents.containsKey(time)) {
			sender.sendMessage("No sound event at " + this.soundSchedule.getNameForTime(time));
			return true;
		}
		SoundPlayEvent soundEvent = worldSoundEvents.get(time);
		if (!soundEvent.has(name)) {
			sender.sendMessage("No sound by the name of " + name + " at " + this.soundSchedule.getNameForTime(time));
			return true;
		}
		SoundInfo sound = soundEvent.getSound(name);
		// Relative coordinates are based on the sender's position, not the sound's stored
		// location, so "~ ~1 ~" means one block above the sender.
		SoundLocation location = this.getLocation(sender);
		switch (args[2]) {
		case "sound":
			if (args.length < 4) {
				sender.sendMessage("/soundschedule set <value | day | noon | night | midnight> <name> sound <value>");
				return true;
			}
			sound.setSound(args[3]);
			sender.sendMessage("Set " + name + "'s sound to " + sound.getSound());
			return true;
		case "pitch":
			if (args.length < 4) {
				sender.sendMessage("/soundschedule set <value | day | noon | night | midnight> <name> pitch <value>");
				return true;
			}
			try {
				float pitch = Float.parseFloat(args[3]);
				if (pitch < 0.5F || pitch > 2F) {
					sender.sendMessage("Pitch must be in range 0.5 to 2");
					return true;
				}
				sound.setPitch(pitch);
			} catch (NumberFormatException e) {
				sender.sendMessage("Must provide a valid pitch");
				return true;
			}
			sender.sendMessage("Set " + name + "'s pitch to " + SoundSchedule.format.format(sound.getPitch()));
			return true;
		case "range":
			if (args.length < 4) {
				sender.sendMessage("/soundschedule set <value | day | noon | night | midnight> <name> range <value | global>");
				return true;
			}
			if (args[3].equalsIgnoreCase("global")) {
				// Float.MAX_VALUE marks a global sound, matching add's default.
				sound.setVolume(Float.MAX_VALUE);
				sender.sendMessage("Made " + name + " play globally");
				return true;
			}
			try {
				float volume = Float.parseFloat(args[3]);
				if (volume < 0F) {
					sender.sendMessage("The be greater than 0");
					return true;
				}
				sound.setVolume(volume);
			} catch (NumberFormatException e) {
				sender.sendMessage("Must provide a valid range");
				return true;
			}
			sender.sendMessage("Set " + name + "'s range to " + SoundSchedule.format.format(sound.getVolume()));
			return true;
		case "location":
			if (args.length < 6) {
				sender.sendMessage("/soundschedule set <value | day | noon | night | midnight> <name> location <x> <y> <z>");
				return true;
			}
			try {
				this.parseLocation(location, args[3], args[4], args[5]);
				sound.setLocation(location);
			} catch (NumberFormatException e) {
				sender.sendMessage("Must provide a valid coordinates");
				return true;
			}
			sender.sendMessage("Set " + name + "'s location to " + sound.getLocation());
			return true;
		}
		sender.sendMessage("/soundschedule set <value | day | noon | night | midnight> <name> <sound | pitch | location | range>");
		return true;
	}
	
	/**
	 * With two arguments, moves the whole event to another time, refusing an occupied target
	 * rather than merging. With three or more, moves one named sound, joins it to an existing
	 * target event if that event lacks the name, and drops the source event once it is empty.
	 * Giving the same time twice is refused in both forms, because the target then already holds
	 * the event or the name.
	 */
	private boolean move(CommandSender sender, String[] args) {
		if (args.length == 2) {
			long fromTime = this.soundSchedule.getTimeForName(args[0]);
			long toTime = this.soundSchedule.getTimeForName(args[1]);
			if (fromTime >= 0L && toTime >= 0L) {
				Map<String,Map<Long,SoundPlayEvent>> worldsSoundEvents = this.soundSchedule.getWorldSoundEvents();
				String world = sender instanceof Entity ? ((Entity) sender).getWorld().getName() : Bukkit.getWorlds().get(0).getName();
				if (worldsSoundEvents.containsKey(world)) {
					Map<Long,SoundPlayEvent> soundEvents = worldsSoundEvents.get(world);
					if (soundEvents.containsKey(fromTime)) {
						if (!soundEvents.containsKey(toTime)) {
							// remove hands back the event itself, so the same object is stored
							// under the new time key.
							soundEvents.put(toTime, soundEvents.remove(fromTime));
							sender.sendMessage("Moved " + this.soundSchedule.getNameForTime(fromTime) + " to " + this.soundSchedule.getNameForTime(toTime));
						} else {
							sender.sendMessage("There is already a sound event at " + this.soundSchedule.getNameForTime(toTime));
						}
					} else {
						sender.sendMessage("No sound event at " + this.soundSchedule.getNameForTime(fromTime));
					}
				} else {
					sender.sendMessage("No sound events in " + world);
				}
			} else {
				sender.sendMessage("Must provide valid times");
			}
		} else if (args.length > 2) {
			long fromTime = this.soundSchedule.getTimeForName(args[0]);
			String name = args[1];
			long toTime = this.soundSchedule.getTimeForName(args[2]);
			if (fromTime >= 0L && toTime >= 0L) {
				Map<String,Map<Long,SoundPlayEvent>> worldsSoundEvents = this.soundSchedule.getWorldSoundEvents();
				String world = sender instanceof Entity ? ((Entity) sender).getWorld().getName() : Bukkit.getWorlds().get(0).getName();
				if (worldsSoundEvents.containsKey(world)) {
					Map<Long,SoundPlayEvent> soundEvents = worldsSoundEvents.get(world);
					if (soundEvents.containsKey(fromTime)) {
						SoundPlayEvent event = soundEvents.get(fromTime);
						if (event.has(name)) {
							if (soundEvents.containsKey(toTime)) {
								SoundPlayEvent toEvent = soundEvents.get(toTime);
								if (!toEvent.has(name)) {
									// event.remove runs first as the argument, so the sound leaves
									// the source before it joins the target.
									toEvent.add(name, event.remove(name));
								} else {
									sender.sendMessage(name + " already exists at " + this.soundSchedule.getNameForTime(toTime));
									return true;
								}
							} else {
								SoundPlayEvent toEvent = new SoundPlayEvent();
								toEvent.add(name, event.remove(name));
								soundEvents.put(toTime, toEvent);
							}
							// An event left with no sounds is removed, so no empty time stays in
							// the schedule.
							if (event.isEmpty()) {
								soundEvents.remove(fromTime);
							}
							sender.sendMessage("Moved " + name + " from " + this.soundSchedule.getNameForTime(fromTime) + " to " + this.soundSchedule.getNameForTime(toTime));
						} else {
							sender.sendMessage("No sound " + name + " at " + this.soundSchedule.getNameForTime(fromTime));
						}
					} else {
						sender.sendMessage("No sound event at " + this.soundSchedule.getNameForTime(fromTime));
					}
				} else {
					sender.sendMessage("No sound events in " + world);
				}
			} else {
				sender.sendMessage("Must provide valid times");
			}
		} else {
			sender.sendMessage("/soundschedule move <value | day | noon | night | midnight> [name] <value | day | noon | night | midnight>");
		}
		return true;
	}
	
	/**
	 * Needs exactly time, old name and new name. The sound keeps its settings and time, and only
	 * its key in the event changes; a new name that is already present is refused.
	 */
	private boolean rename(CommandSender sender, String[] args) {
		if (args.length == 3) {
			long time = this.soundSchedule.getTimeForName(args[0]);
			String original = args[1];
			String changed = args[2];
			if (time >= 0L) {
				Map<String,Map<Long,SoundPlayEvent>> worldsSoundEvents = this.soundSchedule.getWorldSoundEvents();
				String world = sender instanceof Entity ? ((Entity) sender).getWorld().getName() : Bukkit.getWorlds().get(0).getName();
				if (worldsSoundEvents.containsKey(world)) {
					Map<Long,SoundPlayEvent> soundEvents = worldsSoundEvents.get(world);
					if (soundEvents.containsKey(time)) {
						SoundPlayEvent event = soundEvents.get(time);
						if (event.has(original)) {
							if (!event.has(changed)) {
								event.add(changed, event.remove(original));
								sender.sendMessage("Renamed " + original + " to " + changed);
							} else {
								sender.sendMessage("There is already " + changed + " at " + this.soundSchedule.getNameForTime(time));
							}
						} else {
							sender.sendMessage("No sound " + original + " at " + this.soundSchedule.getNameForTime(time));
						}
					} else {
						sender.sendMessage("No sound event at " + this.soundSchedule.getNameForTime(time));
					}
				} else {
					sender.sendMessage("No sound events in " + world);
				}
			} else {
				sender.sendMessage("Must provide a valid time");
			}
		} else {
			sender.sendMessage("/soundschedule rename <value | day | noon | night | midnight> <name> <name>");
		}
		return true;
	}
	
	/**
	 * With one argument, clears every sound at that time; a second argument removes only the named
	 * sound and drops the time once it is empty. A world map left empty is removed afterwards,
	 * except on the early return for an unknown name, where nothing has changed.
	 */
	private boolean remove(CommandSender sender, String[] args) {
		if (args.length < 1) {
			sender.sendMessage("/soundschedule remove <value | day | noon | night | midnight> [name]");
		} else {
			Map<String,Map<Long,SoundPlayEvent>> worldsSoundEvents = this.soundSchedule.getWorldSoundEvents();
			String world = sender instanceof Entity ? ((Entity) sender).getWorld().getName() : Bukkit.getWorlds().get(0).getName();
			if (worldsSoundEvents.containsKey(world)) {
				long time = this.soundSchedule.getTimeForName(args[0]);
				if (time >= 0L) {
					Map<Long,SoundPlayEvent> soundEvents = worldsSoundEvents.get(world);
					if (soundEvents.containsKey(time)) {
						if (args.length == 1) {
							soundEvents.remove(time);
							sender.sendMessage("Stopped all sounds from playing at " + this.soundSchedule.getNameForTime(time));
						} else {
							SoundPlayEvent event = soundEvents.get(time);
							if (event.has(args[1])) {
								event.remove(args[1]);
								if (event.isEmpty()) {
									soundEvents.remove(time);
								}
								sender.sendMessage("Stopped " + args[1] + " from playing at " + this.soundSchedule.getNameForTime(time));
							} else {
								sender.sendMessage("There is no sound by the name of " + args[1]);
								return true;
							}
						}
						if (soundEvents.isEmpty()) {
							worldsSoundEvents.remove(world);
						}
					} else {
						sender.sendMessage("There is not a sound event at " + this.soundSchedule.getNameForTime(time));
					}
				} else {
					sender.sendMessage("Must provide a valid time");
				}
			} else {
				sender.sendMessage("No sound events in " + world);
			}
		}
		return true;
	}
	
	/**
	 * Lists every world with events, with its times in ascending tick order and shown by name. A
	 * single sound goes on the same line as its time, and several sounds each get their own line;
	 * sound details come from SoundInfo's string form.
	 */
	private boolean timeline(CommandSender sender) {
		Map<String, Map<Long, SoundPlayEvent>> worldsSoundEvents = this.soundSchedule.getWorldSoundEvents();
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, Map<Long, SoundPlayEvent>> worldSoundEvents : worldsSoundEvents.entrySet()) {
			// Worlds whose time map is empty are skipped so they add no heading.
			if (!worldSoundEvents.getValue().isEmpty()) {
				builder.append("\n  ");
				builder.append(worldSoundEvents.getKey());
				builder.append(':');
				// Copied into a list because the map has no order and the entries must be sorted.
				List<Map.Entry<Long,SoundPlayEvent>> soundEvents = new ArrayList<Map.Entry<Long,SoundPlayEvent>>(worldSoundEvents.getValue().entrySet());
				Collections.sort(soundEvents, SoundSchedule.soundEventComparator);
				for (Map.Entry<Long, SoundPlayEvent> soundEvent : soundEvents) {
					builder.append("\n    ");
					builder.append(this.soundSchedule.getNameForTime(soundEvent.getKey()));
					Set<Map.Entry<String,SoundInfo>> sounds = soundEvent.getValue().getSounds();
					builder.append(':');
					if (sounds.size() == 1) {
						builder.append(' ');
						Map.Entry<String,SoundInfo> entry = sounds.iterator().next();
						builder.append(entry.getKey());
						builder.append(", ");
						builder.append(entry.getValue());
					} else {
						for (Map.Entry<String,SoundInfo> entry : sounds) {
							builder.append("\n      ");
							builder.append(entry.getKey());
							builder.append(", ");
							builder.append(entry.getValue());
						}
					}
				}
			}
		}
		// Every appended part starts with a newline, so the header is inserted at the front only
		// when something was listed.
		if (builder.length() == 0) {
			builder.append("There are no sound events");
		} else {
			builder.insert(0, "Sound Event Timeline:");
		}
		sender.sendMessage(builder.toString());
		return true;
	}
	
	/**
	 * Returns false for no arguments or an unknown subcommand, which makes Bukkit show the
	 * command's usage. Otherwise the words after the subcommand are copied into a shorter array,
	 * so each handler reads its own arguments from index 0.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length == 0) {
			return false;
		}
		String[] commandArgs = new String[args.length - 1];
		System.arraycopy(args, 1, commandArgs, 0, commandArgs.length);
		switch (args[0]) {
		case "add":
			return this.add(sender, commandArgs);
		case "set":
			return this.set(sender, commandArgs);
		case "move":
			return this.move(sender, commandArgs);
		case "rename":
			return this.rename(sender, commandArgs);
		case "remove":
			return this.remove(sender, commandArgs);
		case "timeline":
			return this.timeline(sender);
		default:
			return false;
		}
	}
}

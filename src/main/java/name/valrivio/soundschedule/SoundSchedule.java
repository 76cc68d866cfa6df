/*
 * Plugin entry point. On enable it loads default times and sound events, registers the
 * soundschedule command and starts the dispatcher every tick. Every save writes the events back
 * into the config. Events are held as world name, then tick, then event, and are shared with the
 * dispatcher through getWorldSoundEvents. Named times form a two-way map that loadConfig must
 * build before any lookup.
 */
package name.valrivio.soundschedule;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class SoundSchedule extends JavaPlugin {
	public static final SoundEventComparator soundEventComparator = new SoundEventComparator();
	public static final DecimalFormat format = new DecimalFormat("0.0");
	private FileConfiguration config = getConfig();
	private Map<String, Map<Long, SoundPlayEvent>> worldsSoundEvents;
	private BiMap<String, Long> definedNamesTimes;
	private BiMap<Long, String> definedTimesNames;
	private SSCommandExecutor commandExecutor;

	public void onEnable() {
		loadConfig();
		commandExecutor = new SSCommandExecutor(this);
		PluginCommand command = this.getCommand("soundschedule");
		command.setExecutor(commandExecutor);
		command.setTabCompleter(commandExecutor);
		BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
		// A delay of 0 and a period of 1 run the dispatcher on the main thread every tick, which
		// its exact time matching relies on.
		scheduler.scheduleSyncRepeatingTask(this, new SoundEventDispatcher(this), 0L, 1L);
	}

	/**
	 * Built-in named times, added as defaults and copied into the config when absent.
	 */
	private static final Map<String, Object> defaultConfig;
	static {
		defaultConfig = new HashMap<>();
		defaultConfig.put("definedTimes.day", 0L);
		defaultConfig.put("definedTimes.noon", 6000L);
		defaultConfig.put("definedTimes.night", 12500L);
		defaultConfig.put("definedTimes.midnight", 18000L);
	}

	public <V> Map<String, V> mapFrom(ConfigurationSection config) {
		return (HashMap<String, V>) config.getValues(true);
	}

	public Map<String, Long> getLongs(ConfigurationSection config) {
		Map<String, Long> longs = new HashMap<>();
		for (Entry<String, Object> entry : config.getValues(true).entrySet()) {
			// Whole numbers may load as Integer and are widened to Long; any other value type
			// throws ClassCastException.
			longs.put(entry.getKey(), entry.getValue() instanceof Integer ? ((Integer) entry.getValue()).longValue() : (Long) entry.getValue());
		}
		return longs;
	}

	public void loadEventData() {
		worldsSoundEvents = new HashMap<>();
		// Backwards compatibility: migrate the legacy binary event data, then drop the file
		File data = new File(getDataFolder(), "soundEvents.bin");
		HashMap<String, Map<Long, SoundEvent>> oldWorldSoundEvents = null;
		if (data.exists()) {
			try {
				try (FileInputStream in = new FileInputStream(data); ObjectInputStream ois = new ObjectInputStream(in)) {
					oldWorldSoundEvents = (HashMap<String, Map<Long, SoundEvent>>) ois.readObject();
				}
				data.delete();
				for (Entry<String, Map<Long, SoundEvent>> oldSoundEventEntries : oldWorldSoundEvents.entrySet()) {
					Map<Long, SoundPlayEvent> soundEvents = new HashMap<>();
					worldsSoundEvents.put(oldSoundEventEntries.getKey(), soundEvents);
					for (Entry<Long, SoundEvent> oldSoundEvent : oldSoundEventEntries.getValue().entrySet()) {
						SoundPlayEvent event = new SoundPlayEvent();
						soundEvents.put(oldSoundEvent.getKey(), event);
						Map<String, Integer> repeats = new HashMap<>();
						for (String sound : oldSoundEvent.getValue().sounds) {
							// Dots become underscores so each name stays one path segment, and
							// repeats are counted by the original sound, so two "a.b" entries
							// become "a_b" and "a_b2".
							String name = sound.replace('.', '_');
							if (repeats.containsKey(sound)) {
								int r = repeats.get(sound) + 1;
								repeats.put(sound, r);
								name += r;
							} else {
								repeats.put(sound, 1);
							}
							// The Float.MAX_VALUE volume marker makes the dispatcher play this at
							// each player, so the fixed location is never used.
							event.add(name, new SoundInfo(sound, new SoundLocation(0, 64, 0), Float.MAX_VALUE, 1));
						}
					}
				}
				// After a successful migration the config section is not read, and the following
				// saveConfig replaces that section with the migrated events.
				if (oldWorldSoundEvents != null) return;
			} catch (Exception e) {
				// A read or conversion failure is printed, and loading falls through to the config
				// section.
				e.printStackTrace();
			}
		}

		ConfigurationSection wse = config.getConfigurationSection("worldsSoundEvents");
		if (wse == null) return;
		Set<String> worlds = wse.getKeys(false);
		for (String world : worlds) {
			Map<Long, SoundPlayEvent> soundEvents = new HashMap<>();
			worldsSoundEvents.put(world, soundEvents);
			ConfigurationSection se = wse.getConfigurationSection(world);
			Set<String> times = se.getKeys(false);
			for (String time : times) {
				SoundPlayEvent soundEvent = new SoundPlayEvent();
				// Time keys must be numeric; a non-numeric key throws NumberFormatException out of
				// the load.
				soundEvents.put(Long.parseLong(time), soundEvent);
				ConfigurationSection sounds = se.getConfigurationSection(time);
				Set<String> soundNames = sounds.getKeys(false);
				for (String soundName : soundNames) {
					ConfigurationSection soundInfo = sounds.getConfigurationSection(soundName);
					String sound = soundInfo.getString("sound");
					// getDouble returns 0 for an absent key, so a missing volume, pitch or
					// coordinate loads as zero.
					float volume = (float) soundInfo.getDouble("volume");
					float pitch = (float) soundInfo.getDouble("pitch");
					ConfigurationSection location = soundInfo.getConfigurationSection("location");
					double locationX = location.getDouble("x");
					double locationY = location.getDouble("y");
					double locationZ = location.getDouble("z");
					soundEvent.add(soundName, new SoundInfo(sound, new SoundLocation(locationX, locationY, locationZ), volume, pitch));
				}
			}
		}
	}

	public void saveEventData() {
		// Clearing the section first drops events removed in memory, which rewriting only the
		// present ones would leave behind.
		config.set("worldsSoundEvents", null);
		for (Entry<String, Map<Long, SoundPlayEvent>> worldSoundEvents : worldsSoundEvents.entrySet()) {
			String world = worldSoundEvents.getKey();
			Map<Long, SoundPlayEvent> soundEvents = worldSoundEvents.getValue();
			for (Entry<Long, SoundPlayEvent> soundEvent : soundEvents.entrySet()) {
				long time = soundEvent.getKey();
				SoundPlayEvent event = soundEvent.getValue();
				for (Entry<String, SoundInfo> soundInfo : event.getSounds()) {
					String name = soundInfo.getKey();
					SoundInfo sound = soundInfo.getValue();
					// Paths take the form worldsSoundEvents.world.6000.bell.sound, so a dot inside
					// a world or sound name adds a nesting level.
					String infoPath = "worldsSoundEvents." + world + '.' + time + '.' + name + '.';
					config.set(infoPath + "sound", sound.getSound());
					config.set(infoPath + "volume", sound.getVolume());
					config.set(infoPath + "pitch", sound.getPitch());
					String locationPath = infoPath + "location.";
					SoundLocation location = sound.getLocation();
					config.set(locationPath + 'x', location.getX());
					config.set(locationPath + 'y', location.getY());
					config.set(locationPath + 'z', location.getZ());
				}
			}
		}
	}

	public void loadConfig() {
		// Defaults are set first, then events are loaded, then saveConfig writes both to disk, and
		// only after that are the named times read.
		config.addDefaults(defaultConfig);
		config.options().copyDefaults(true);
		loadEventData();
		saveConfig();
		ConfigurationSection definedTimesConfig = config.getConfigurationSection("definedTimes");
		// HashBiMap.create throws IllegalArgumentException if two names share a time, and the
		// inverse is a live view.
		definedNamesTimes = HashBiMap.create(getLongs(definedTimesConfig));
		definedTimesNames = definedNamesTimes.inverse();
	}

	@Override
	public void saveConfig() {
		// Events are copied into the config before the base class writes it, so every save
		// persists them.
		saveEventData();
		super.saveConfig();
	}

	public void onDisable() {
		saveConfig();
	}

	public Map<String, Map<Long, SoundPlayEvent>> getWorldSoundEvents() {
		return worldsSoundEvents;
	}

	public boolean hasDefinedTime(String name) {
		return definedNamesTimes.containsKey(name);
	}

	/**
	 * Returns a defined time, else the name parsed as a number, else -1; under the defaults "noon"
	 * gives 6000, "1234" gives 1234 and "dusk" gives -1.
	 */
	public long getTimeForName(String name) {
		long time;
		if (definedNamesTimes.containsKey(name)) {
			time = definedNamesTimes.get(name);
		} else {
			try {
				time = Long.parseLong(name);
			} catch (NumberFormatException e) {
				time = -1;
			}
		}
		return time;
	}

	public String getNameForTime(Long time) {
		// Falls back to the number as text, so under the defaults 6000 gives "noon" and 7000 gives
		// "7000".
		return definedTimesNames.containsKey(time) ? definedTimesNames.get(time) : String.valueOf(time);
	}

	public List<String> getDefinedTimeNames() {
		return new ArrayList<>(definedNamesTimes.keySet());
	}

	// Backwards compatibility: legacy serialized event format
	private static class SoundEvent implements Serializable {
		/**
		 * This value must stay unchanged, along with the class name, for the legacy stream to
		 * deserialize.
		 */
		private static final long serialVersionUID = -2368389841484545366L;
		public List<String> sounds;
	}
}

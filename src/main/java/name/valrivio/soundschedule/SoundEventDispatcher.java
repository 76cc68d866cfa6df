/*
 * Plays scheduled sounds. It runs once per tick, and for each loaded world it looks up the event
 * stored under the world's name and its exact current time. It then plays every sound of that
 * event to every player in that world.
 */
package name.valrivio.soundschedule;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class SoundEventDispatcher implements Runnable {
	private final SoundSchedule soundSchedule;

	public SoundEventDispatcher(SoundSchedule soundSchedule) {
		this.soundSchedule = soundSchedule;
	}

	@Override
	public void run() {
		List<World> worlds = Bukkit.getWorlds();
		if (worlds == null) return;
		for (World world : worlds) {
			if (world == null) return;
			String worldName = world.getName();
			Map<String, Map<Long, SoundPlayEvent>> worldsSoundEvents = soundSchedule.getWorldSoundEvents();
			if (worldsSoundEvents.containsKey(worldName)) {
				Map<Long, SoundPlayEvent> soundEvents = worldsSoundEvents.get(worldName);
				// Only an exact tick match fires, so a time the world clock skips over plays
				// nothing.
				if (soundEvents.containsKey(world.getTime())) {
					SoundPlayEvent event = soundEvents.get(world.getTime());
					List<Player> players = world.getPlayers();
					if (players == null) return;
					for (SoundInfo info : event.getSoundInfos()) {
						for (Player player : players) {
							if (player == null) return;
							// A volume of Float.MAX_VALUE marks a sound with no fixed position, so
							// it plays at each player's own location; any other volume plays at
							// the stored point in this world.
							player.playSound(info.getVolume() == Float.MAX_VALUE ? player.getLocation() : info.getLocation().asLocation(world), info.getSound(), info.getVolume() / 16, info.getPitch());
						}
					}
				}
			}
		}
	}
}

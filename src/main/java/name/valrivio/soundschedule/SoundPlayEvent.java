/*
 * Groups the sounds that play together at one time, each under a unique name in a hash map, so
 * iteration order is unspecified.
 */
package name.valrivio.soundschedule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SoundPlayEvent {
	private Map<String, SoundInfo> sounds = new HashMap<>();

	public SoundInfo getSound(String name) {
		return sounds.get(name);
	}

	public boolean has(String name) {
		return sounds.containsKey(name);
	}

	/**
	 * Adding under an existing name replaces that sound, and the result is always true.
	 */
	public boolean add(String name, SoundInfo sound) {
		sounds.put(name, sound);
		return true;
	}

	public SoundInfo remove(String name) {
		return sounds.remove(name);
	}

	public boolean isEmpty() {
		return sounds.isEmpty();
	}

	/**
	 * These return live views of the map, so removing through them changes the event.
	 */
	public Set<Entry<String, SoundInfo>> getSounds() {
		return sounds.entrySet();
	}

	public Set<String> getSoundNames() {
		return sounds.keySet();
	}

	public Collection<SoundInfo> getSoundInfos() {
		return sounds.values();
	}
}

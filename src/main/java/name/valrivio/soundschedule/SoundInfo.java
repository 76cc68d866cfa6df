/*
 * Holds one scheduled sound: its sound name, a position, a volume and a pitch, all changeable
 * through setters.
 */
package name.valrivio.soundschedule;

public class SoundInfo {
	private String sound;
	private float volume;
	private float pitch;
	private SoundLocation location;

	public SoundInfo(String sound, SoundLocation location, float volume, float pitch) {
		this.sound = sound;
		this.location = location;
		this.volume = volume;
		this.pitch = pitch;
	}

	public String getSound() {
		return sound;
	}

	public SoundLocation getLocation() {
		return location;
	}

	public float getVolume() {
		return volume;
	}

	public float getPitch() {
		return pitch;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setLocation(SoundLocation location) {
		this.location = location;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	@Override
	public String toString() {
		// A Float.MAX_VALUE volume marks a sound without a position, so only the name and pitch
		// are printed; for example, pitch 1 prints as "1.0" through the one-decimal format.
		if (volume == Float.MAX_VALUE) {
			return String.format("%s %s", sound, SoundSchedule.format.format(pitch));
		}
		return String.format("%s %s %s %s", sound, location, SoundSchedule.format.format(volume), SoundSchedule.format.format(pitch));
	}
}

package name.valrivio.soundschedule;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * A sound's position, kept without a world so that each world's players hear it in their own.
 */
public class SoundLocation {
	private double x;
	private double y;
	private double z;

	/**
	 * A null location, as from the console, gives 0 0 0.
	 */
	public SoundLocation(Location location) {
		if (location != null) {
			this.x = location.getX();
			this.y = location.getY();
			this.z = location.getZ();
		}
	}

	public SoundLocation(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public void addX(double x) {
		this.x += x;
	}

	public void addY(double y) {
		this.y += y;
	}

	public void addZ(double z) {
		this.z += z;
	}

	public Location asLocation(World world) {
		return new Location(world, this.x, this.y, this.z);
	}

	@Override
	public String toString() {
		return SoundSchedule.format.format(this.x) + ' ' + SoundSchedule.format.format(this.y) + ' ' + SoundSchedule.format.format(this.z);
	}
}

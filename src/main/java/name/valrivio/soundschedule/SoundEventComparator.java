/*
 * Orders schedule entries by their tick key in ascending order, so timeline lists times in day
 * order; a null entry compares as equal.
 */
package name.valrivio.soundschedule;

import java.util.Comparator;
import java.util.Map;

public class SoundEventComparator implements Comparator<Map.Entry<Long,SoundPlayEvent>> {
	@Override
	public int compare(Map.Entry<Long, SoundPlayEvent> aEvent, Map.Entry<Long, SoundPlayEvent> bEvent) {
		if (aEvent != null && bEvent != null) {
			long aTime = aEvent.getKey();
			long bTime = bEvent.getKey();
			return aTime > bTime ? 1 : aTime < bTime ? -1 : 0;
		}
		return 0;
	}
}

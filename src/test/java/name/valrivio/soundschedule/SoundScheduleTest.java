/*
 * Tests the plug-in by loading its compiled classes into a StandInServer rooted in a fresh
 * temporary folder, then typing console and player lines and comparing the printed text or the
 * saved config.yml with what is expected. Every test calls start() before type(); start() may be
 * called again on the same folder to restart the plug-in after "stop". Each line typed takes one
 * tick, so it also runs the due scheduled tasks and advances the world's time by one, which the
 * sound-playing test depends on.
 */
package name.valrivio.soundschedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plug-in from target/classes in the stand-in server, in a temporary server folder,
 * types console ("soundschedule ...") and player ("/soundschedule ...") lines, one a tick, and
 * reads what was printed and saved. The player stands at 12.5 64 -7.5 in "world".
 */
class SoundScheduleTest {
	/**
	 * The usage reply from the command's plugin.yml entry, with "<command>" already replaced by
	 * the typed label.
	 */
	private static final String USAGE = "/soundschedule <add | set | move | rename | remove | timeline> ...";

	@TempDir
	File folder;
	/**
	 * Console and player replies both go here; the player's lines carry a "[player] " prefix.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;

	private void start() throws Exception {
		// Builds a new server, and so a new plug-in instance, each call; the config and data files
		// stay in the same folder between calls.
		this.server = new StandInServer(new File("target/classes"), this.folder, new PrintStream(this.output, true));
	}

	/**
	 * A null line gives a tick with no command, used to let the world's time move on by one.
	 */
	private String type(String... lines) {
		// Clears earlier output so the result holds only what these lines printed; trim drops the
		// final newline.
		this.output.reset();
		for (String line : lines) {
			this.server.tick(line);
		}
		return this.output.toString().trim();
	}

	private File config() {
		return new File(this.folder, "plugins/SoundSchedule/config.yml");
	}

	@Test
	void startWritesDefaultTimesAndRegistersTheCommand() throws Exception {
		start();
		String config = Files.readString(config().toPath());
		for (String time : List.of("day: 0", "noon: 6000", "night: 12500", "midnight: 18000")) {
			assertTrue(config.contains(time), config);
		}
		assertEquals("There are no sound events", type("soundschedule timeline"));
	}

	@Test
	void addSchedulesASoundAtANamedOrNumberedTime() throws Exception {
		start();
		assertEquals("Set bell to play at noon", type("soundschedule add noon bell block.bell"));
		// The console's "~" base is 0 0 0.
		assertEquals("Set gong to play at 7000", type("soundschedule add 7000 gong block.gong 0.5 ~1 2 ~-3 4"));
		// The gong's arguments are pitch 0.5, x ~1, y 2, z ~-3 and range 4; from 0 0 0 these give
		// 1.0 2.0 -3.0. The timeline prints the sound, then x y z and range when present, then
		// pitch.
		assertEquals("Sound Event Timeline:\n  world:\n    noon: bell, block.bell 1.0\n    7000: gong, block.gong 1.0 2.0 -3.0 4.0 0.5", type("soundschedule timeline"));
	}

	@Test
	void addChecksItsArguments() throws Exception {
		start();
		// Pitch plus only x is a partial location, so the usage line is printed.
		assertEquals("/soundschedule add <value | day | noon | night | midnight> <name> <sound> [pitch] [x] [y] [z] [range]", type("soundschedule add noon bell block.bell 1 2"));
		assertEquals("Pitch must be in range 0.5 to 2", type("soundschedule add noon bell block.bell 2.1"));
		assertEquals("Must provide a valid pitch", type("soundschedule add noon bell block.bell loud"));
		// A negative range is rejected.
		assertEquals("The be greater than 0", type("soundschedule add noon bell block.bell 1 0 0 0 -1"));
		assertEquals("Must provide a valid coordinates", type("soundschedule add noon bell block.bell 1 0 up 0 8"));
		assertEquals("Must provide a valid time", type("soundschedule add soon bell block.bell"));
		assertEquals("There are no sound events", type("soundschedule timeline"));
		// Times past a day fold back into it; the name is taken once per time.
		assertEquals("Set bell to play at noon", type("soundschedule add 30000 bell block.bell"));
		assertEquals("There is already bell at noon", type("soundschedule add noon bell block.gong"));
	}

	@Test
	void setChangesOneProperty() throws Exception {
		start();
		type("soundschedule add noon bell block.bell");
		assertEquals("Set bell's sound to block.gong", type("soundschedule set noon bell sound block.gong"));
		assertEquals("Set bell's pitch to 2.0", type("soundschedule set noon bell pitch 2"));
		assertEquals("Pitch must be in range 0.5 to 2", type("soundschedule set noon bell pitch 0.4"));
		assertEquals("Set bell's range to 8.0", type("soundschedule set noon bell range 8"));
		// From the player's 12.5 64 -7.5, "~ ~1 1" gives 12.5 65.0 1.0; the reply goes to the
		// player.
		assertEquals("[player] Set bell's location to 12.5 65.0 1.0", type("/soundschedule set noon bell location ~ ~1 1"));
		assertEquals("Must provide a valid coordinates", type("soundschedule set noon bell location 1 2 z"));
		assertEquals("Sound Event Timeline:\n  world:\n    noon: bell, block.gong 12.5 65.0 1.0 8.0 2.0", type("soundschedule timeline"));
		// Making the sound global drops its location and range, which is why the later timeline
		// shows only the pitch.
		assertEquals("Made bell play globally", type("soundschedule set noon bell range global"));
		// An unknown property name prints the set subcommand's usage.
		assertEquals("/soundschedule set <value | day | noon | night | midnight> <name> <sound | pitch | location | range>", type("soundschedule set noon bell volume 2"));
		assertEquals("No sound by the name of gong at noon", type("soundschedule set noon gong pitch 1"));
		assertEquals("Sound Event Timeline:\n  world:\n    noon: bell, block.gong 2.0", type("soundschedule timeline"));
	}

	@Test
	void moveTakesAWholeEventOrOneSound() throws Exception {
		start();
		type("soundschedule add noon bell block.bell", "soundschedule add noon gong block.gong", "soundschedule add night bell block.chime");
		// Moving a whole time fails when the target time already holds an event.
		assertEquals("There is already a sound event at night", type("soundschedule move noon night"));
		assertEquals("Moved noon to 7000", type("soundschedule move noon 7000"));
		assertEquals("bell already exists at night", type("soundschedule move 7000 bell night"));
		assertEquals("Moved gong from 7000 to night", type("soundschedule move 7000 gong night"));
		// The last sound leaves 7000 for a free time, and no empty time stays behind.
		assertEquals("Moved bell from 7000 to midnight", type("soundschedule move 7000 bell midnight"));
		String timeline = type("soundschedule timeline");
		assertTrue(timeline.startsWith("Sound Event Timeline:\n  world:\n    night:\n      "), timeline);
		assertTrue(timeline.endsWith("\n    midnight: bell, block.bell 1.0"), timeline);
		assertFalse(timeline.contains("7000"), timeline);
		assertEquals("Moved midnight to 7000", type("soundschedule move midnight 7000"));
	}

	@Test
	void renameKeepsTheSound() throws Exception {
		start();
		type("soundschedule add noon bell block.bell 2", "soundschedule add noon gong block.gong");
		assertEquals("There is already gong at noon", type("soundschedule rename noon bell gong"));
		assertEquals("Renamed bell to chime", type("soundschedule rename noon bell chime"));
		String timeline = type("soundschedule timeline");
		assertTrue(timeline.contains("\n      chime, block.bell 2.0"), timeline);
	}

	@Test
	void removeDropsEmptiedTimesAndWorlds() throws Exception {
		start();
		type("soundschedule add noon bell block.bell", "soundschedule add noon gong block.gong", "soundschedule add night bell block.bell");
		assertEquals("There is no sound by the name of chime", type("soundschedule remove noon chime"));
		// Giving no name removes every sound at that time.
		assertEquals("Stopped all sounds from playing at night", type("soundschedule remove night"));
		assertEquals("Stopped gong from playing at noon", type("soundschedule remove noon gong"));
		assertEquals("Stopped bell from playing at noon", type("soundschedule remove noon bell"));
		// Removing the last sound at noon dropped the time and the world, so nothing is left to
		// remove.
		assertEquals("No sound events in world", type("soundschedule remove noon"));
		assertEquals("There are no sound events", type("soundschedule timeline"));
	}

	@Test
	void timelineListsTimesInOrder() throws Exception {
		start();
		// 12500 equals night's default, so two sounds there print as a name line with an indented
		// line per sound.
		type("soundschedule add 23000 late a.b", "soundschedule add 7 early c.d", "soundschedule add 12500 mid e.f", "soundschedule add 12500 mid2 g.h");
		String timeline = type("soundschedule timeline");
		// Times are sorted by tick, 7 before night (12500) before 23000.
		assertTrue(timeline.startsWith("Sound Event Timeline:\n  world:\n    7: early, c.d 1.0\n    night:\n      "), timeline);
		assertTrue(timeline.contains("\n      mid, e.f 1.0") && timeline.contains("\n      mid2, g.h 1.0"), timeline);
		assertTrue(timeline.endsWith("\n    23000: late, a.b 1.0"), timeline);
	}

	@Test
	void usageIsShownForNoOrAnUnknownSubcommand() throws Exception {
		start();
		assertEquals(USAGE, type("soundschedule"));
		assertEquals("[player] " + USAGE, type("/soundschedule play"));
	}

	@Test
	void tabCompletionOffersEachArgument() throws Exception {
		start();
		type("/soundschedule add noon bell block.bell");
		// The trailing Tab asks for completions; splitting with -1 keeps the empty last argument,
		// so all subcommands match "".
		assertEquals("[add, set, move, rename, remove, timeline]", type("soundschedule \t"));
		assertEquals("[rename, remove]", type("soundschedule re\t"));
		// The two names may come in either order; the replace accepts both.
		assertEquals("[noon, night]", type("soundschedule set n\t").replace("night, noon", "noon, night"));
		assertEquals("[bell]", type("/soundschedule set noon \t"));
		// Night has no sounds, so no names are offered.
		assertEquals("[]", type("/soundschedule set night \t"));
		assertEquals("[sound, pitch, location, range]", type("/soundschedule set noon bell \t"));
		assertEquals("[global]", type("/soundschedule set noon bell range g\t"));
	}

	@Test
	void playersHearSoundsAtTheirTime() throws Exception {
		start();
		type("soundschedule add noon bell block.bell 1.5", "/soundschedule add 7000 chime note.chime 2 ~1 ~ ~-2 8");
		// "time set 6000" sets the time inside the tick, before due tasks run, so the bell plays
		// at once. A global sound plays at the player's own spot with volume Float.MAX_VALUE / 16.
		assertEquals("player hears block.bell in world at 12.5 64.0 -7.5 volume " + Float.MAX_VALUE / 16 + " pitch 1.5", type("time set 6000"));
		// The idle tick runs at 6001, then the time is set to 6999; neither time has a sound, and
		// the second tick moves the time on to 7000.
		assertEquals("", type(null, "time set 6999"));
		// At 7000 the chime plays at 12.5+1, 64, -7.5-2 with volume 8 / 16 = 0.5 from range 8.
		assertEquals("player hears note.chime in world at 13.5 64.0 -9.5 volume 0.5 pitch 2.0", type((String) null));
	}

	@Test
	void theScheduleIsSavedOnStopAndReadAtStart() throws Exception {
		start();
		// "stop" disables the plug-in, which writes the schedule into config.yml.
		type("/soundschedule add 7000 chime note.chime 2 ~1 ~ ~-2 8", "soundschedule add noon bell block.bell", "stop");
		assertTrue(Files.readString(config().toPath()).contains("worldsSoundEvents:"));
		// A second server reads the saved schedule back from the same folder.
		start();
		String timeline = "Sound Event Timeline:\n  world:\n    noon: bell, block.bell 1.0\n    7000: chime, note.chime 13.5 64.0 -9.5 8.0 2.0";
		assertEquals(timeline, type("soundschedule timeline"));
		// The removal must also be saved on stop so the third start no longer has the bell.
		type("soundschedule remove noon", "stop");
		start();
		assertFalse(type("soundschedule timeline").contains("bell"));
	}

	@Test
	void namedTimesComeFromTheConfig() throws Exception {
		config().getParentFile().mkdirs();
		// A config with only a dawn time, written before the first start.
		Files.writeString(config().toPath(), "definedTimes:\n  dawn: 23000\n");
		start();
		assertEquals("Set rooster to play at dawn", type("soundschedule add dawn rooster mob.chicken"));
		// 23000 matches dawn's time, so it takes that name.
		assertEquals("Set bell to play at dawn", type("soundschedule add 23000 bell block.bell"));
		assertTrue(type("soundschedule add da\t").contains("dawn"));
		assertTrue(type("soundschedule timeline").contains("\n    dawn:\n"));
		// The built-in times are still added next to the user's own.
		assertTrue(Files.readString(config().toPath()).contains("noon: 6000"));
	}

	@Test
	void legacyEventsAreMigratedToGlobalSounds() throws Exception {
		// The event class and its no-argument constructor are reached through reflection, as the
		// test cannot name them directly.
		Class<?> eventClass = Class.forName("name.valrivio.soundschedule.SoundSchedule$SoundEvent");
		Constructor<?> constructor = eventClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object event = constructor.newInstance();
		eventClass.getField("sounds").set(event, List.of("a.b", "a.b", "c"));
		Map<Long, Object> events = new HashMap<>();
		events.put(6000L, event);
		HashMap<String, Map<Long, Object>> worlds = new HashMap<>();
		worlds.put("world", events);
		File data = new File(this.folder, "plugins/SoundSchedule/soundEvents.bin");
		data.getParentFile().mkdirs();
		// Java serialization records the class names, so the plug-in reads these events with its
		// own copy of the class.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(data))) {
			out.writeObject(worlds);
		}
		start();
		// Migration deletes the old data file once its events are in the config.
		assertFalse(data.exists());
		assertTrue(Files.readString(config().toPath()).contains("a_b2:"));
		String timeline = type("soundschedule timeline");
		// Each name is the sound with "." turned into "_"; the repeated "a.b" becomes a_b2 so
		// names stay unique at one time.
		for (String sound : List.of("a_b, a.b 1.0", "a_b2, a.b 1.0", "c, c 1.0")) {
			assertTrue(timeline.contains("\n      " + sound), timeline);
		}
	}
}

package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.media.Player;

import org.junit.Test;

/** With sound on, each event plays its MIDI file into the sound device. */
public class SoundTest {
	@Test
	public void soundOnPlaysTheRequestedMidiFile() throws Exception {
		final File out = new File("target/sound-test");
		System.setProperty("sound.out", out.getPath());
		Phone.toTitle();
		assertFalse(SoundPlayer.stopped);
		Phone.menu(2); // Sound: On
		assertTrue(SoundPlayer.stopped);
		// the title requests the splash tune; the player plays it through the device
		Phone.waitFor("a started player", () -> SoundPlayer.player != null
				&& (SoundPlayer.player.getState() == Player.STARTED || new File(out, "001.wav").exists()));
		Phone.waitFor("the audio in the device", () -> out.list() != null && out.list().length > 0);
	}
}

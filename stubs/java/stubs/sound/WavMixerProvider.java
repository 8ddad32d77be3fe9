/*
 * Stand-in for the phone's sound output: these machines have no audio device, so Java Sound
 * finds no line and MicroEmulator's MIDI player can't open its synthesizer. This mixer, found
 * through META-INF/services, offers one kind of output line that takes the synthesized audio
 * and, when the line closes, writes it to a WAV file in the folder of the system property
 * sound.out (default target/sound). Like a device, a line takes as long to play the audio as the
 * audio lasts. What it keeps stays bounded: at most the first KEPT_SECONDS of each line, in KEPT
 * file names (001.wav to 008.wav) reused oldest first.
 */
package stubs.sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class WavMixerProvider extends MixerProvider {

	static final Mixer.Info INFO = new Mixer.Info("WAV file output", "stubs", "Writes the audio to WAV files", "1") {
	};
	static final AtomicInteger FILES = new AtomicInteger();
	static final int KEPT = 8, KEPT_SECONDS = 10;
	static final Line.Info LINE = new DataLine.Info(SourceDataLine.class,
			new AudioFormat[] {new AudioFormat(44100, 16, 2, true, false), new AudioFormat(44100, 16, 1, true, false),
					new AudioFormat(22050, 16, 2, true, false), new AudioFormat(8000, 8, 1, true, false)},
			AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != null && info != INFO) throw new IllegalArgumentException("not this provider's mixer: " + info);
		return new WavMixer();
	}

	/** Members shared by the mixer and its line: no controls, no listeners, plain open state. */
	abstract static class BasicLine implements Line {
		boolean open;

		public void open() throws LineUnavailableException {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type type) {
			return false;
		}

		public Control getControl(Control.Type type) {
			throw new IllegalArgumentException("no controls");
		}

		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	static final class WavMixer extends BasicLine implements Mixer {
		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] {LINE};
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return info.matches(LINE);
		}

		public Line getLine(Line.Info info) throws LineUnavailableException {
			if (!isLineSupported(info)) throw new IllegalArgumentException("unsupported line " + info);
			return new WavLine();
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("no synchronization");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}

	static final class WavLine extends BasicLine implements SourceDataLine {
		private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		private ByteArrayOutputStream audio = new ByteArrayOutputStream();
		private int bufferSize = 44100;
		private boolean running;
		private long openedAt, written;

		public Line.Info getLineInfo() {
			return LINE;
		}

		public void open() throws LineUnavailableException {
			open(format, bufferSize);
		}

		public void open(AudioFormat format) throws LineUnavailableException {
			open(format, bufferSize);
		}

		public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
			this.format = format;
			if (bufferSize > 0) this.bufferSize = bufferSize;
			audio.reset();
			written = 0;
			openedAt = System.nanoTime();
			open = true;
		}

		/** Keeps the audio, then blocks while more than a buffer's worth of it is still to be played. */
		public int write(byte[] bytes, int offset, int length) {
			long ahead;
			synchronized (this) {
				audio.write(bytes, offset, Math.max(0, Math.min(length, KEPT_SECONDS * bytesPerSecond() - audio.size())));
				written += length;
				ahead = (written - bufferSize) * 1000000000L / bytesPerSecond() - (System.nanoTime() - openedAt);
			}
			if (ahead > 0) {
				try {
					Thread.sleep(ahead / 1000000, (int) (ahead % 1000000));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return length;
		}

		private int bytesPerSecond() {
			return (int) format.getFrameRate() * format.getFrameSize();
		}

		public synchronized void close() {
			if (!open) return;
			open = false;
			running = false;
			File folder = new File(System.getProperty("sound.out", "target/sound"));
			folder.mkdirs();
			byte[] bytes = audio.toByteArray();
			File file = new File(folder, String.format("%03d.wav", FILES.getAndIncrement() % KEPT + 1));
			try {
				AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, bytes.length / format.getFrameSize()),
						AudioFileFormat.Type.WAVE, file);
			} catch (IOException e) {
				System.out.println("sound stand-in: " + e);
			}
		}

		public void drain() {
		}

		public void flush() {
		}

		public void start() {
			running = true;
		}

		public void stop() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return running;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return bufferSize;
		}

		public int available() {
			return bufferSize;
		}

		public int getFramePosition() {
			return (int) getLongFramePosition();
		}

		public synchronized long getLongFramePosition() {
			return written / format.getFrameSize();
		}

		public long getMicrosecondPosition() {
			return (long) (getLongFramePosition() * 1000000L / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}
	}
}

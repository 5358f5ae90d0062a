package obvatia.bl.garment;

import java.io.Serializable;

/**
 * A sound as the client plays it (scan feedback of dialogs): the recorded bytes of a Sound with
 * the audio format they are in, handed out by the server by sound id.
 */
public class SoundConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long soundID;
	private final String fileName;
	private final byte[] data;
	private final float sampleRate;
	private final int sampleSizeInBits;
	private final int channels;
	private final int frameSize;
	private final float frameRate;
	private final boolean bigEndian;

	/** The configuration of a sound loaded with its details (the bytes). */
	public SoundConfiguration(Sound sound) {
		this.soundID = sound.getID();
		this.fileName = sound.getFileName();
		this.data = sound.getSound();
		this.sampleRate = sound.getSampleRate();
		this.sampleSizeInBits = sound.getSampleSizeInBits();
		this.channels = sound.getChannels();
		this.frameSize = sound.getFrameSize();
		this.frameRate = sound.getFrameRate();
		this.bigEndian = sound.isBigEndian();
	}

	public long getSoundID() {
		return soundID;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getData() {
		return data;
	}

	/** The format of the data, for javax.sound.sampled. */
	public javax.sound.sampled.AudioFormat getAudioFormat() {
		return new javax.sound.sampled.AudioFormat(javax.sound.sampled.AudioFormat.Encoding.PCM_SIGNED, sampleRate, sampleSizeInBits,
				channels, frameSize, frameRate, bigEndian);
	}
}

package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * A sound as the client plays it (scan feedback of dialogs): the recorded bytes of a Sound with
 * the audio format they are in, handed out by the server by sound id.
 */
public class SoundConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private byte[] data;
	private float sampleRate;
	private int sampleSizeInBits;
	private int channels;
	private int frameSize;
	private float frameRate;
	private boolean bigEndian;

	public SoundConfiguration() {
	}

	/** The configuration of the sound with that id, to be filled. */
	public SoundConfiguration(long soundID) {
		// Only the id is set: data and fileName are null, and the format fields are 0 and false.
		super(soundID);
	}

	/** The configuration of a sound loaded with its details (the bytes); its id is the sound's. */
	public SoundConfiguration(Sound sound) {
		// sound must not be null. The byte array is shared with the Sound, not copied.
		super(sound.getID());
		this.fileName = sound.getFileName();
		this.data = sound.getSound();
		this.sampleRate = sound.getSampleRate();
		this.sampleSizeInBits = sound.getSampleSizeInBits();
		this.channels = sound.getChannels();
		this.frameSize = sound.getFrameSize();
		this.frameRate = sound.getFrameRate();
		this.bigEndian = sound.isBigEndian();
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getData() {
		return data;
	}

	/** The format of the data, for javax.sound.sampled. */
	public javax.sound.sampled.AudioFormat getAudioFormat() {
		// Builds a new format on each call, always PCM_SIGNED. Values are taken as stored, not
		// derived: for 2 channels of 16 bits the Sound must hold frameSize 4 (2 × 16 / 8).
		return new javax.sound.sampled.AudioFormat(javax.sound.sampled.AudioFormat.Encoding.PCM_SIGNED, sampleRate, sampleSizeInBits,
				channels, frameSize, frameRate, bigEndian);
	}
}

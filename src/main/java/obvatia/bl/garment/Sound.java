/*
 * Mutable persistent record that holds recorded audio bytes, a text field, a file name and the
 * format values describing those bytes. SoundConfiguration(Sound) reads the file name, the bytes
 * and six of the format values from it to build a javax.sound.sampled AudioFormat. Those fields
 * must therefore be filled before that constructor runs, or the format gets zeros.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a Sound.
 */
public class Sound extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean bigEndian;
	private int channels;
	/**
	 * SoundConfiguration does not read this field, nor frameLength or soundData; its AudioFormat
	 * always uses PCM_SIGNED whatever the value here.
	 */
	private int encoding;
	private String fileName;
	private long frameLength;
	private float frameRate;
	private int frameSize;
	private float sampleRate;
	private int sampleSizeInBits;
	private byte[] sound;
	private String soundData;

	public Sound() {
	}

	public Sound(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isBigEndian() {
		return bigEndian;
	}

	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public int getEncoding() {
		return encoding;
	}

	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFrameLength() {
		return frameLength;
	}

	public void setFrameLength(long frameLength) {
		this.frameLength = frameLength;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}

	public int getFrameSize() {
		return frameSize;
	}

	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}

	public float getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(float sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getSampleSizeInBits() {
		return sampleSizeInBits;
	}

	public void setSampleSizeInBits(int sampleSizeInBits) {
		this.sampleSizeInBits = sampleSizeInBits;
	}

	public byte[] getSound() {
		return sound;
	}

	/**
	 * Keeps the array itself, not a copy; SoundConfiguration(Sound) takes that same array, so
	 * writing into it afterwards changes the data that SoundConfiguration hands out.
	 */
	public void setSound(byte[] sound) {
		this.sound = sound;
	}

	public String getSoundData() {
		return soundData;
	}

	public void setSoundData(String soundData) {
		this.soundData = soundData;
	}

}

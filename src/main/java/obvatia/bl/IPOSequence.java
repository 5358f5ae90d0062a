package obvatia.bl;

/**
 * A child object numbered by a sequence number unique under its parent.
 */
public interface IPOSequence extends IPOChild {

	/**
	 * A short: at most 32767 numbers under one parent.
	 */
	public short getSequenceNumber();

	public void setSequenceNumber(short sequenceNumber);
}

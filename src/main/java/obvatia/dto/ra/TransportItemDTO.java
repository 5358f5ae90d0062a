/*
 * Holds a container's numeric id, its text primary id and the numeric id of the packing note it is
 * on, as read-write properties.
 */
package obvatia.dto.ra;


/**
 * A container on a packing note of a stop.
 */
public class TransportItemDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long containerID;
	private String primaryID;
	/**
	 * A plain id with no reference to the note object; it reads 0 until set.
	 */
	private long packingNoteID;

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

}

/*
 * Describes one size by numeric id, the id of its size definition, a code, a description and an
 * int sequence.
 */
package obvatia.dto.ra;


/**
 * A size of a size definition, as the Route Assistant downloads it.
 */
public class SizeDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * A numeric id, not an object; this class does not check that it matches any size definition.
	 */
	private long sizeDefinitionID;
	private String code;
	private String description;
	/**
	 * This class never compares or sorts by the sequence; unset, it reads 0.
	 */
	private int sequence;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

}

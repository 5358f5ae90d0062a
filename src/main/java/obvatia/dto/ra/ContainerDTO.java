/*
 * Holds a container's long ID and primary ID string, its container type as both an ID and a code,
 * and a tare weight.
 */
package obvatia.dto.ra;


/**
 * A container (transport item), as the Route Assistant downloads it.
 */
public class ContainerDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String primaryID;
	/**
	 * The type ID and the type code are stored separately. The class does not check that they name
	 * the same type.
	 */
	private long containerTypeID;
	private String containerTypeCode;
	/**
	 * A double with no unit fixed here, and 0.0 until set.
	 */
	private double tareWeight;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public long getContainerTypeID() {
		return containerTypeID;
	}

	public void setContainerTypeID(long containerTypeID) {
		this.containerTypeID = containerTypeID;
	}

	public String getContainerTypeCode() {
		return containerTypeCode;
	}

	public void setContainerTypeCode(String containerTypeCode) {
		this.containerTypeCode = containerTypeCode;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

}

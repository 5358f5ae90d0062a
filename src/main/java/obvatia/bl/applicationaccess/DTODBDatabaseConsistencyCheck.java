package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * One finding of the database consistency check: a database object (type and name) and its
 * status, e.g. an INVALID package or a DISABLED trigger.
 */
public class DTODBDatabaseConsistencyCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	private String objectType;
	private String objectName;
	private String status;

	public DTODBDatabaseConsistencyCheck() {
	}

	/**
	 * Values are stored as given. status is free text such as INVALID or DISABLED, not an enum, so
	 * compare it by exact string.
	 */
	public DTODBDatabaseConsistencyCheck(String objectType, String objectName, String status) {
		this.objectType = objectType;
		this.objectName = objectName;
		this.status = status;
	}

	public String getObjectType() { return objectType; }
	public void setObjectType(String objectType) { this.objectType = objectType; }
	public String getObjectName() { return objectName; }
	public void setObjectName(String objectName) { this.objectName = objectName; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}

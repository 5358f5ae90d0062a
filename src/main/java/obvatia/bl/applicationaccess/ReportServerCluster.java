/*
 * Names a report-server cluster by a code and a description. Both are plain strings with no other
 * logic, and both are null until set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ReportServerCluster extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public ReportServerCluster() {
	}

	public ReportServerCluster(long id) {
		setID(id);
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

}

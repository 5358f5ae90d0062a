/*
 * Maps a report code to the name of its report file. Both are plain strings with no checks, and
 * both are null until set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class PredefinedReport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String rptFileName;

	public PredefinedReport() {
	}

	public PredefinedReport(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRptFileName() {
		return rptFileName;
	}

	public void setRptFileName(String rptFileName) {
		this.rptFileName = rptFileName;
	}

}

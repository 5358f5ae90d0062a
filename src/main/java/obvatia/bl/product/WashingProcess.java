/*
 * Description-bearing record with a code and a sort code; WashingProcessAlternative pairs two of
 * these. Both strings start null, since fillDefaultValues sets nothing.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a WashingProcess.
 */
public class WashingProcess extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private String sortCode;

	public WashingProcess() {
	}

	public WashingProcess(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSortCode() {
		return sortCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

}

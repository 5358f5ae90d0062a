/*
 * Persistent, described record of a modification: a code, an optional inactive date and two flags,
 * all set and read through plain accessors. The inactive date is a java.sql.Date, so callers pass
 * SQL date values, and it stays null until set.
 */
package obvatia.bl.product;

import java.sql.Date;
import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a Modification.
 */
public class Modification extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private Date dateInactive;
	/**
	 * Primitive flags start as false on a new instance, since fillDefaultValues sets nothing.
	 */
	private boolean stockWithStandardSize;
	private boolean useInWebApplication;

	public Modification() {
	}

	public Modification(long id) {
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

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}

	public boolean isUseInWebApplication() {
		return useInWebApplication;
	}

	public void setUseInWebApplication(boolean useInWebApplication) {
		this.useInWebApplication = useInWebApplication;
	}

}

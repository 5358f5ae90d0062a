/*
 * Extends Flag with a start date, which is stored as given and is null until set; the id
 * constructor sets only the inherited ID.
 */
package obvatia.bl.garment;

import java.sql.Date;

/**
 * Data of a WearerFlag.
 */
public class WearerFlag extends Flag {

	private static final long serialVersionUID = 1L;

	private Date startDate;

	public WearerFlag() {
	}

	public WearerFlag(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}

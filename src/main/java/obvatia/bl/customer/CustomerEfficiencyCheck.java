/*
 * Configures a recurring efficiency check for one customer. It holds three independent checks,
 * each a boolean switch paired with an integer threshold, plus a system user to contact, an
 * interval in weeks and the last and next check dates. The class only stores these values and does
 * not compute nextCheck from lastCheck and intervalWeeks, so whoever runs the check must update
 * both dates. fillDefaultValues leaves every switch off and every number at 0.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;

/**
 * Persistent object: customer efficiency check record, with the fields its persistence delegate reads and writes.
 */
public class CustomerEfficiencyCheck extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Each checkN switch and its threshold are stored separately. Turning a switch off keeps its
	 * threshold, and setting a threshold does not turn the switch on.
	 */
	private boolean check1AvgLessMinStock;
	/**
	 * A percentage held as an int, and no range such as 0 to 100 is enforced here.
	 */
	private int check1AvgLessMinStockPerc;
	private boolean check2AvgMoreMinStock;
	private int check2AvgMoreMinStockPerc;
	private boolean check3AvgContainerWeight;
	/**
	 * An int, so only whole numbers can be stored, and no range is checked.
	 */
	private int check3AvgContainerWeightKg;
	private SysUserProfile contactSystemUser;
	private Customer customer;
	/**
	 * Not validated, so 0 or a negative interval is stored as given.
	 */
	private int intervalWeeks;
	private Date lastCheck;
	private Date nextCheck;

	public CustomerEfficiencyCheck() {
		super();
	}

	public CustomerEfficiencyCheck(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isCheck1AvgLessMinStock() {
		return check1AvgLessMinStock;
	}

	public void setCheck1AvgLessMinStock(boolean check1AvgLessMinStock) {
		this.check1AvgLessMinStock = check1AvgLessMinStock;
	}

	public int getCheck1AvgLessMinStockPerc() {
		return check1AvgLessMinStockPerc;
	}

	public void setCheck1AvgLessMinStockPerc(int check1AvgLessMinStockPerc) {
		this.check1AvgLessMinStockPerc = check1AvgLessMinStockPerc;
	}

	public boolean isCheck2AvgMoreMinStock() {
		return check2AvgMoreMinStock;
	}

	public void setCheck2AvgMoreMinStock(boolean check2AvgMoreMinStock) {
		this.check2AvgMoreMinStock = check2AvgMoreMinStock;
	}

	public int getCheck2AvgMoreMinStockPerc() {
		return check2AvgMoreMinStockPerc;
	}

	public void setCheck2AvgMoreMinStockPerc(int check2AvgMoreMinStockPerc) {
		this.check2AvgMoreMinStockPerc = check2AvgMoreMinStockPerc;
	}

	public boolean isCheck3AvgContainerWeight() {
		return check3AvgContainerWeight;
	}

	public void setCheck3AvgContainerWeight(boolean check3AvgContainerWeight) {
		this.check3AvgContainerWeight = check3AvgContainerWeight;
	}

	public int getCheck3AvgContainerWeightKg() {
		return check3AvgContainerWeightKg;
	}

	public void setCheck3AvgContainerWeightKg(int check3AvgContainerWeightKg) {
		this.check3AvgContainerWeightKg = check3AvgContainerWeightKg;
	}

	public SysUserProfile getContactSystemUser() {
		return contactSystemUser;
	}

	public void setContactSystemUser(SysUserProfile contactSystemUser) {
		this.contactSystemUser = contactSystemUser;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getIntervalWeeks() {
		return intervalWeeks;
	}

	public void setIntervalWeeks(int intervalWeeks) {
		this.intervalWeeks = intervalWeeks;
	}

	public Date getLastCheck() {
		return lastCheck;
	}

	public void setLastCheck(Date lastCheck) {
		this.lastCheck = lastCheck;
	}

	public Date getNextCheck() {
		return nextCheck;
	}

	public void setNextCheck(Date nextCheck) {
		this.nextCheck = nextCheck;
	}
}

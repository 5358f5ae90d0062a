/*
 * Holds a customer's route days, five aging amounts, open credit, the last payment's number,
 * amount and date, a list of business-hours strings, and an ID. getID/setID and getId/setId both
 * read and write the one id field, so either pair gives the same result.
 */
package obvatia.dto.ra;

import java.util.List;
import java.io.Serializable;

/**
 * Data of a CustomerDTO.
 */
public class CustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A single String, and the class imposes no format on the days it lists.
	 */
	private String routeDays;
	/**
	 * agingCurent, aging30, aging60, aging90 and aging120 are independent doubles. No total is
	 * computed, and nothing ties them to openCredit.
	 */
	private double agingCurent;
	private double aging30;
	private double aging60;
	private double aging90;
	private double aging120;
	private double openCredit;
	private String lastPaymentNumber;
	private double lastPaymentAmount;
	private long id;

	public String getRouteDays() {
		return routeDays;
	}

	public void setRouteDays(String routeDays) {
		this.routeDays = routeDays;
	}

	public double getAgingCurent() {
		return agingCurent;
	}

	public void setAgingCurent(double agingCurent) {
		this.agingCurent = agingCurent;
	}

	public double getAging30() {
		return aging30;
	}

	public void setAging30(double aging30) {
		this.aging30 = aging30;
	}

	public double getAging60() {
		return aging60;
	}

	public void setAging60(double aging60) {
		this.aging60 = aging60;
	}

	public double getAging90() {
		return aging90;
	}

	public void setAging90(double aging90) {
		this.aging90 = aging90;
	}

	public double getAging120() {
		return aging120;
	}

	public void setAging120(double aging120) {
		this.aging120 = aging120;
	}

	public double getOpenCredit() {
		return openCredit;
	}

	public void setOpenCredit(double openCredit) {
		this.openCredit = openCredit;
	}

	public String getLastPaymentNumber() {
		return lastPaymentNumber;
	}

	public void setLastPaymentNumber(String lastPaymentNumber) {
		this.lastPaymentNumber = lastPaymentNumber;
	}

	public double getLastPaymentAmount() {
		return lastPaymentAmount;
	}

	public void setLastPaymentAmount(double lastPaymentAmount) {
		this.lastPaymentAmount = lastPaymentAmount;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	/**
	 * A second accessor pair on the same field. For example, setId(5) followed by getID() returns
	 * 5.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Null until set; the getter hands back the stored list itself.
	 */
	private List<String> businessHoursList;
	public List<String> getBusinessHoursList() {
		return businessHoursList;
	}

	public void setBusinessHoursList(List<String> businessHoursList) {
		this.businessHoursList = businessHoursList;
	}

	/**
	 * A plain long with no unit or epoch fixed here, and 0 until set.
	 */
	private long lastPaymentDate;
	public long getLastPaymentDate() {
		return lastPaymentDate;
	}

	public void setLastPaymentDate(long lastPaymentDate) {
		this.lastPaymentDate = lastPaymentDate;
	}

}

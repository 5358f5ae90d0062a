/*
 * Bundles the settings of one WearerEmployment: card number, delivery and distribution points,
 * locker, function, flag and flag date, three embroidery lines and a dispenser, plus lists of its
 * inventories and work orders. Each setter stores the reference it is given and each getter
 * returns that same reference, so changes made to a returned list show up here. WearerInventory
 * and WorkOrder hold their own WearerEmployment references, and nothing here keeps those back
 * links in step with the lists.
 */
package obvatia.bl.garment;

import java.util.List;
import obvatia.bl.IPOChild;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;

/**
 * Data of a WearerEmployment.
 */
public class WearerEmployment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String cardNumber;
	/**
	 * Starts as the char zero value until setDbFlag runs, and the setter accepts any char.
	 */
	private char dbFlag;
	private DeliveryPoint deliveryPoint;
	/**
	 * Separate from WearerInventory's own dispenseCredit, and setting one leaves the other
	 * unchanged.
	 */
	private int dispenseCredit;
	private DistributionPoint distributionPoint;
	/**
	 * Declared as Flag, so a WearerFlag, which carries its own start date, can be stored here as
	 * well.
	 */
	private Flag flag;
	/**
	 * Stored apart from flag, so setting a new Flag does not touch this date and callers must
	 * update both.
	 */
	private Date flagStartDate;
	private Locker locker;
	/**
	 * A short, so callers holding an int must cast, and larger values wrap: for example, (short)
	 * 40000 becomes -25536.
	 */
	private short sequenceNumber;
	private Wearer wearer;
	private WearerFunction wearerFunction;
	private List<WearerInventory> wearerInventories;
	/**
	 * Typed as ArrayList, unlike wearerInventories, so setWorkOrderList accepts only ArrayList
	 * instances and not other List kinds such as List.of results.
	 */
	private ArrayList<WorkOrder> workOrderList;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private GarmentDispenser garmentDispenser;

	public WearerEmployment() {
	}

	/**
	 * Only the ID is set; every other field keeps its Java default of null, 0 or false.
	 */
	public WearerEmployment(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public int getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(int dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public Date getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(Date flagStartDate) {
		this.flagStartDate = flagStartDate;
	}

	public Locker getLocker() {
		return locker;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}

	/**
	 * Returns the stored list itself and not a copy, so adding to it changes this object; it is
	 * null until set.
	 */
	public List<WearerInventory> getWearerInventories() {
		return wearerInventories;
	}

	public void setWearerInventories(List<WearerInventory> wearerInventories) {
		this.wearerInventories = wearerInventories;
	}

	public ArrayList<WorkOrder> getWorkOrderList() {
		return workOrderList;
	}

	public void setWorkOrderList(ArrayList<WorkOrder> workOrderList) {
		this.workOrderList = workOrderList;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public GarmentDispenser getGarmentDispenser() {
		return garmentDispenser;
	}

	public void setGarmentDispenser(GarmentDispenser garmentDispenser) {
		this.garmentDispenser = garmentDispenser;
	}

}

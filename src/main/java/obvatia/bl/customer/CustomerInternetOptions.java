/*
 * Holds a customer's web and portal settings. These cover which portals and order types are
 * switched on, stock and delivery maintenance switches, approval settings for web work orders, an
 * order quantity limit, and an email address and password string for web wearers. Every value is a
 * separate field with its own getter and setter, and the class enforces no relation between them;
 * for example, a limit stays stored while a portal is off. fillDefaultValues sets nothing, so
 * booleans start false, ints 0 and the two strings null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer internet options record, with the fields its persistence delegate reads and writes.
 */
public class CustomerInternetOptions extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An int rather than a boolean, so more than two states can be stored, and the values are not
	 * checked here.
	 */
	private int autoApproveWebWorkOrder;
	/**
	 * Read through getCountOrderFunction, unlike the is-prefixed boolean getters around it.
	 */
	private boolean countOrderFunction;
	private boolean garmentsUseFunctions;
	private boolean garmentsWebPortal;
	/**
	 * Also an int code rather than a switch, and any int is accepted.
	 */
	private int gasaLockerFeedScan;
	private boolean maintainStdDeliv;
	private boolean maintainStockLevels;
	/**
	 * No bound is enforced, and the Java default of 0 is stored as is; what 0 means is left to the
	 * callers.
	 */
	private int maxOrderQtyWeb;
	private boolean orderByDateWebPortal;
	private boolean orderGarments;
	private boolean orderLinen;
	private boolean orderSalesItems;
	/**
	 * Each portal switch (garments, order by date, residential, stock count, wearer) is a separate
	 * field, so any combination can be set.
	 */
	private boolean residentialWebPortal;
	private boolean stockCountWebPortal;
	private boolean wearerWebPortal;
	/**
	 * A single String, and nothing here parses or checks it as an address.
	 */
	private String webWearersEmailAddress;
	private String webWearersPassword;
	/**
	 * Stored independently of autoApproveWebWorkOrder, and the two values are not reconciled here.
	 */
	private boolean workOrderSupApprovalReq;

	public CustomerInternetOptions() {
		super();
	}

	public CustomerInternetOptions(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public int getAutoApproveWebWorkOrder() {
		return autoApproveWebWorkOrder;
	}

	public void setAutoApproveWebWorkOrder(int autoApproveWebWorkOrder) {
		this.autoApproveWebWorkOrder = autoApproveWebWorkOrder;
	}

	public boolean getCountOrderFunction() {
		return countOrderFunction;
	}

	public void setCountOrderFunction(boolean countOrderFunction) {
		this.countOrderFunction = countOrderFunction;
	}

	public boolean isGarmentsUseFunctions() {
		return garmentsUseFunctions;
	}

	public void setGarmentsUseFunctions(boolean garmentsUseFunctions) {
		this.garmentsUseFunctions = garmentsUseFunctions;
	}

	public boolean isGarmentsWebPortal() {
		return garmentsWebPortal;
	}

	public void setGarmentsWebPortal(boolean garmentsWebPortal) {
		this.garmentsWebPortal = garmentsWebPortal;
	}

	public int getGasaLockerFeedScan() {
		return gasaLockerFeedScan;
	}

	public void setGasaLockerFeedScan(int gasaLockerFeedScan) {
		this.gasaLockerFeedScan = gasaLockerFeedScan;
	}

	public boolean isMaintainStdDeliv() {
		return maintainStdDeliv;
	}

	public void setMaintainStdDeliv(boolean maintainStdDeliv) {
		this.maintainStdDeliv = maintainStdDeliv;
	}

	public boolean isMaintainStockLevels() {
		return maintainStockLevels;
	}

	public void setMaintainStockLevels(boolean maintainStockLevels) {
		this.maintainStockLevels = maintainStockLevels;
	}

	public int getMaxOrderQtyWeb() {
		return maxOrderQtyWeb;
	}

	public void setMaxOrderQtyWeb(int maxOrderQtyWeb) {
		this.maxOrderQtyWeb = maxOrderQtyWeb;
	}

	public boolean isOrderByDateWebPortal() {
		return orderByDateWebPortal;
	}

	public void setOrderByDateWebPortal(boolean orderByDateWebPortal) {
		this.orderByDateWebPortal = orderByDateWebPortal;
	}

	public boolean isOrderGarments() {
		return orderGarments;
	}

	public void setOrderGarments(boolean orderGarments) {
		this.orderGarments = orderGarments;
	}

	public boolean isOrderLinen() {
		return orderLinen;
	}

	public void setOrderLinen(boolean orderLinen) {
		this.orderLinen = orderLinen;
	}

	public boolean isOrderSalesItems() {
		return orderSalesItems;
	}

	public void setOrderSalesItems(boolean orderSalesItems) {
		this.orderSalesItems = orderSalesItems;
	}

	public boolean isResidentialWebPortal() {
		return residentialWebPortal;
	}

	public void setResidentialWebPortal(boolean residentialWebPortal) {
		this.residentialWebPortal = residentialWebPortal;
	}

	public boolean isStockCountWebPortal() {
		return stockCountWebPortal;
	}

	public void setStockCountWebPortal(boolean stockCountWebPortal) {
		this.stockCountWebPortal = stockCountWebPortal;
	}

	public boolean isWearerWebPortal() {
		return wearerWebPortal;
	}

	public void setWearerWebPortal(boolean wearerWebPortal) {
		this.wearerWebPortal = wearerWebPortal;
	}

	public String getWebWearersEmailAddress() {
		return webWearersEmailAddress;
	}

	public void setWebWearersEmailAddress(String webWearersEmailAddress) {
		this.webWearersEmailAddress = webWearersEmailAddress;
	}

	public String getWebWearersPassword() {
		return webWearersPassword;
	}

	public void setWebWearersPassword(String webWearersPassword) {
		this.webWearersPassword = webWearersPassword;
	}

	public boolean isWorkOrderSupApprovalReq() {
		return workOrderSupApprovalReq;
	}

	public void setWorkOrderSupApprovalReq(boolean workOrderSupApprovalReq) {
		this.workOrderSupApprovalReq = workOrderSupApprovalReq;
	}
}

/*
 * Persistent order priority with a code, description, numeric priority, active flag, default flag,
 * purchase category and the kind of order it applies to. The kind is kept as an int and matched
 * against OrderType through getValue.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a OrderPriority.
 */
public class OrderPriority extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;

	public OrderPriority() {
	}

	public OrderPriority(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private int purchaseCategory;
	public int getPurchaseCategory() {
		return purchaseCategory;
	}

	public void setPurchaseCategory(int purchaseCategory) {
		this.purchaseCategory = purchaseCategory;
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Only a flag; no code here keeps a single default.
	 */
	private boolean defaultPriority;

	public boolean isDefaultPriority() {
		return defaultPriority;
	}

	public void setDefaultPriority(boolean defaultPriority) {
		this.defaultPriority = defaultPriority;
	}

	/**
	 * Nothing in this class says whether lower or higher numbers rank first.
	 */
	private int priority;

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** The kind of order a priority is for (ORDERPRIORITY.ORDERTYPE). */
	public enum OrderType {
		/**
		 * WORKORDER maps to 1 and PURCHASEORDER to 2; a new OrderPriority has orderType 0, which
		 * matches neither.
		 */
		WORKORDER(1), PURCHASEORDER(2);

		private final int value;

		OrderType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Held as a raw int, not the enum, so compare it with OrderType.WORKORDER.getValue() or
	 * PURCHASEORDER.getValue(); the setter accepts any int.
	 */
	private int orderType;

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

}

package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a ReasonCode.
 */
public class ReasonCode extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * linenReason and sampleIssue are independent flags; nothing here stops both being true.
	 */
	private boolean linenReason;
	private boolean sampleIssue;

	public ReasonCode() {
	}

	/**
	 * Only the ID is set; code and description stay null until set.
	 */
	public ReasonCode(long id) {
		setID(id);
	}

	/**
	 * Does nothing; defaults come from the field initializers alone.
	 */
	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isLinenReason() {
		return linenReason;
	}

	public void setLinenReason(boolean linenReason) {
		this.linenReason = linenReason;
	}

	public boolean isSampleIssue() {
		return sampleIssue;
	}

	public void setSampleIssue(boolean sampleIssue) {
		this.sampleIssue = sampleIssue;
	}

	private boolean reasonForMainOrder;
	public boolean isReasonForMainOrder() {
		return reasonForMainOrder;
	}

	public void setReasonForMainOrder(boolean reasonForMainOrder) {
		this.reasonForMainOrder = reasonForMainOrder;
	}

	/**
	 * Read by QualityGrade.determineDefaultGrade: when true, a new-garment grade is tried before
	 * the default grade.
	 */
	private boolean firstIssue;
	public boolean isFirstIssue() {
		return firstIssue;
	}

	public void setFirstIssue(boolean firstIssue) {
		this.firstIssue = firstIssue;
	}

	/**
	 * A plain int stored without any check against allowed values.
	 */
	private int inventoryTrigger;
	public int getInventoryTrigger() {
		return inventoryTrigger;
	}

	public void setInventoryTrigger(int inventoryTrigger) {
		this.inventoryTrigger = inventoryTrigger;
	}

	private String description;
	private String reasonGroup;
	/**
	 * Loss and returned adjustments are flagged separately; a reason may allow both, either or
	 * neither.
	 */
	private boolean adjustLoss;
	private boolean adjustReturned;
	/**
	 * The only field with an initializer: both constructors leave a new reason code active, while
	 * every other flag starts false.
	 */
	private boolean active = true;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Group of the reason, as the reason code screens group them. */
	public String getReasonGroup() {
		return reasonGroup;
	}

	public void setReasonGroup(String reasonGroup) {
		this.reasonGroup = reasonGroup;
	}

	/** Whether a lost-garment adjustment may use this reason. */
	public boolean isAdjustLoss() {
		return adjustLoss;
	}

	public void setAdjustLoss(boolean adjustLoss) {
		this.adjustLoss = adjustLoss;
	}

	/** Whether a returned-garment adjustment may use this reason. */
	public boolean isAdjustReturned() {
		return adjustReturned;
	}

	public void setAdjustReturned(boolean adjustReturned) {
		this.adjustReturned = adjustReturned;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Whether preparation charges may be billed for emblems booked with the reason. */
	private boolean allowPrepCharges;

	public boolean isAllowPrepCharges() {
		return allowPrepCharges;
	}

	public void setAllowPrepCharges(boolean allowPrepCharges) {
		this.allowPrepCharges = allowPrepCharges;
	}

	/** Whether an issue booked with the reason is billed a special size charge. */
	private boolean specialSizeCharge;
	/** Whether an exchange booked with the reason is billed an exchange charge. */
	private boolean chargeExchangeCharge;

	public boolean isSpecialSizeCharge() {
		return specialSizeCharge;
	}

	public void setSpecialSizeCharge(boolean specialSizeCharge) {
		this.specialSizeCharge = specialSizeCharge;
	}

	public boolean isChargeExchangeCharge() {
		return chargeExchangeCharge;
	}

	public void setChargeExchangeCharge(boolean chargeExchangeCharge) {
		this.chargeExchangeCharge = chargeExchangeCharge;
	}
}

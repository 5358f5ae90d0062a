/*
 * Serializable holder of IDs, wearer inventory counts, a reason-code trigger and two flags,
 * gathered into one object through plain getter/setter pairs. Nothing is checked or derived: every
 * setter stores its argument as given. Any field never set keeps the Java default, which is 0 for
 * the long and int fields and false for the two booleans.
 */
package obvatia.bl.wof;

import java.io.Serializable;
import obvatia.bl.customer.Customer;

/**
 * Data of a InfoDataForScanUniqueItemDTO.
 */
public class InfoDataForScanUniqueItemDTO implements Serializable {

	/**
	 * The explicit 1L fixes the serialized class identity, instead of one the JVM computes from
	 * the class shape, so adding a method does not by itself change it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The ID fields hold plain longs; this class does not tell the unset default 0 apart from a
	 * real ID of 0.
	 */
	private long customerId;
	private long productId;
	/**
	 * Each of the five wearer inventory counts is stored on its own. Any relation between them,
	 * such as the free-of-charge count against its maximum, is left to the code that fills and
	 * reads them.
	 */
	private int wearerInventoryCircInventory;
	private int wearerInventoryFreeOfCharge;
	private int wearerInventoryMaxFreeOfCharge;
	private int wearerInventoryMaxInventory;
	private int wearerInventoryNumberOfSubstitutes;
	private long woProcessingStockroomId;
	/**
	 * Held as an int, unlike the long reason-code ID below; the two are set independently of each
	 * other.
	 */
	private int wolReasoncodeInventoryTrigger;
	private long workOrderId;
	private long workOrderLineReasonCodeId;
	/**
	 * Both booleans read false until they are set to true.
	 */
	private boolean plpcAutomaticSales;
	private boolean replacementWo;

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public int getWearerInventoryCircInventory() {
		return wearerInventoryCircInventory;
	}

	public void setWearerInventoryCircInventory(int wearerInventoryCircInventory) {
		this.wearerInventoryCircInventory = wearerInventoryCircInventory;
	}

	public int getWearerInventoryFreeOfCharge() {
		return wearerInventoryFreeOfCharge;
	}

	public void setWearerInventoryFreeOfCharge(int wearerInventoryFreeOfCharge) {
		this.wearerInventoryFreeOfCharge = wearerInventoryFreeOfCharge;
	}

	public int getWearerInventoryMaxFreeOfCharge() {
		return wearerInventoryMaxFreeOfCharge;
	}

	public void setWearerInventoryMaxFreeOfCharge(int wearerInventoryMaxFreeOfCharge) {
		this.wearerInventoryMaxFreeOfCharge = wearerInventoryMaxFreeOfCharge;
	}

	public int getWearerInventoryMaxInventory() {
		return wearerInventoryMaxInventory;
	}

	public void setWearerInventoryMaxInventory(int wearerInventoryMaxInventory) {
		this.wearerInventoryMaxInventory = wearerInventoryMaxInventory;
	}

	public int getWearerInventoryNumberOfSubstitutes() {
		return wearerInventoryNumberOfSubstitutes;
	}

	public void setWearerInventoryNumberOfSubstitutes(int wearerInventoryNumberOfSubstitutes) {
		this.wearerInventoryNumberOfSubstitutes = wearerInventoryNumberOfSubstitutes;
	}

	public long getWoProcessingStockroomId() {
		return woProcessingStockroomId;
	}

	public void setWoProcessingStockroomId(long woProcessingStockroomId) {
		this.woProcessingStockroomId = woProcessingStockroomId;
	}

	public int getWolReasoncodeInventoryTrigger() {
		return wolReasoncodeInventoryTrigger;
	}

	public void setWolReasoncodeInventoryTrigger(int wolReasoncodeInventoryTrigger) {
		this.wolReasoncodeInventoryTrigger = wolReasoncodeInventoryTrigger;
	}

	public long getWorkOrderId() {
		return workOrderId;
	}

	public void setWorkOrderId(long workOrderId) {
		this.workOrderId = workOrderId;
	}

	public long getWorkOrderLineReasonCodeId() {
		return workOrderLineReasonCodeId;
	}

	public void setWorkOrderLineReasonCodeId(long workOrderLineReasonCodeId) {
		this.workOrderLineReasonCodeId = workOrderLineReasonCodeId;
	}

	public boolean isPlpcAutomaticSales() {
		return plpcAutomaticSales;
	}

	public void setPlpcAutomaticSales(boolean plpcAutomaticSales) {
		this.plpcAutomaticSales = plpcAutomaticSales;
	}

	public boolean isReplacementWo() {
		return replacementWo;
	}

	public void setReplacementWo(boolean replacementWo) {
		this.replacementWo = replacementWo;
	}

}

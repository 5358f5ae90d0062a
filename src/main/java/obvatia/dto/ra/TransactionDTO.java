/*
 * Carries one transaction as a flat set of ids, timestamps and generic slots named string1 to
 * string3, long1 to long5 and long12, with no behaviour beyond read-write accessors. Some fields
 * are primitive and some boxed, so it matters which ones can be null before a caller reads them
 * into a primitive.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Data of a TransactionDTO.
 */
public class TransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String string1;
	/**
	 * Primitive, so it reads 0 when never set and can never be null, unlike stopID and customerID.
	 */
	private long routeID;
	/**
	 * A raw long with no unit fixed here, as is creationTimestamp; both read 0 until set.
	 */
	private long longDate1;
	/**
	 * Boxed, so it can be null; assigning a null value to a long unboxes it and throws
	 * NullPointerException.
	 */
	private Long stopID;
	private long transactionDtoID;
	private long wearerID;
	private long wearerInvID;
	private long creationSystemUserID;
	private long creationTimestamp;
	/**
	 * A boxed Integer, null until set; this class defines no list of allowed type values.
	 */
	private Integer type;
	private Long customerID;
	/**
	 * The generic Long slots may each be null, while long12 is a primitive long that reads 0
	 * instead.
	 */
	private Long long1;
	private Long long3;
	private Long long4;
	private Long long5;
	private long long12;
	private Long reasonCodeID;
	/**
	 * Separate from stopID; this class does not keep the two in step.
	 */
	private Long stopDtoID;
	private String string2;
	private String string3;
	private Long long2;

	public String getString1() {
		return string1;
	}

	public void setString1(String string1) {
		this.string1 = string1;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}

	public long getLongDate1() {
		return longDate1;
	}

	public void setLongDate1(long longDate1) {
		this.longDate1 = longDate1;
	}

	public Long getStopID() {
		return stopID;
	}

	public void setStopID(Long stopID) {
		this.stopID = stopID;
	}

	public long getTransactionDtoID() {
		return transactionDtoID;
	}

	public void setTransactionDtoID(long transactionDtoID) {
		this.transactionDtoID = transactionDtoID;
	}

	public long getWearerID() {
		return wearerID;
	}

	public void setWearerID(long wearerID) {
		this.wearerID = wearerID;
	}

	public long getWearerInvID() {
		return wearerInvID;
	}

	public void setWearerInvID(long wearerInvID) {
		this.wearerInvID = wearerInvID;
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public void setCreationSystemUserID(long creationSystemUserID) {
		this.creationSystemUserID = creationSystemUserID;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}

	public Long getLong1() {
		return long1;
	}

	public void setLong1(Long long1) {
		this.long1 = long1;
	}

	public Long getLong3() {
		return long3;
	}

	public void setLong3(Long long3) {
		this.long3 = long3;
	}

	public Long getLong4() {
		return long4;
	}

	public void setLong4(Long long4) {
		this.long4 = long4;
	}

	public Long getLong5() {
		return long5;
	}

	public void setLong5(Long long5) {
		this.long5 = long5;
	}

	public long getLong12() {
		return long12;
	}

	public void setLong12(long long12) {
		this.long12 = long12;
	}

	public Long getReasonCodeID() {
		return reasonCodeID;
	}

	public void setReasonCodeID(Long reasonCodeID) {
		this.reasonCodeID = reasonCodeID;
	}

	public Long getStopDtoID() {
		return stopDtoID;
	}

	public void setStopDtoID(Long stopDtoID) {
		this.stopDtoID = stopDtoID;
	}

	public String getString2() {
		return string2;
	}

	public void setString2(String string2) {
		this.string2 = string2;
	}

	public String getString3() {
		return string3;
	}

	public void setString3(String string3) {
		this.string3 = string3;
	}

	public Long getLong2() {
		return long2;
	}

	public void setLong2(Long long2) {
		this.long2 = long2;
	}

}

/*
 * Plain mutable holder, filled field by field through its setters and read through its getters. It
 * checks nothing, so any field may be null or empty, and the payment type reads as 0 until set.
 * Every value except the payment type is kept as text and passed on exactly as stored.
 */
package obvatia.ws.cardconnect.clientrestws.dto;

/**
 * The bill-to customer's payment data sent to CardConnect: account (card token or bank account),
 * payment type (12 = checking account, with routing number; otherwise a card with expiry), the
 * currency, name and address, customer number and the remit identification of the payment.
 */
public class CustomerCardConnectInfo {
	private String account;
	/**
	 * Primitive int, so an unset type is 0, which is not 12 and cannot be told apart from a
	 * deliberately stored 0.
	 */
	private int customerPaymentType;
	private String routingNumber;
	/**
	 * Stored exactly as given; no format or length is checked here.
	 */
	private String cardExpiry;
	private String currency;
	private String customerName;
	private String address;
	private String city;
	private String region;
	private String zipCode;
	/**
	 * Kept as text, so a value such as 00123 keeps its leading zeros.
	 */
	private String customerNumber;
	/**
	 * Not validated or generated here; the caller supplies it.
	 */
	private String remitIdentification;

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public int getCustomerPaymentType() {
		return customerPaymentType;
	}
	public void setCustomerPaymentType(int customerPaymentType) {
		this.customerPaymentType = customerPaymentType;
	}
	public String getRoutingNumber() {
		return routingNumber;
	}
	public void setRoutingNumber(String routingNumber) {
		this.routingNumber = routingNumber;
	}
	public String getCardExpiry() {
		return cardExpiry;
	}
	public void setCardExpiry(String cardExpiry) {
		this.cardExpiry = cardExpiry;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public String getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	public String getRemitIdentification() {
		return remitIdentification;
	}
	public void setRemitIdentification(String remitIdentification) {
		this.remitIdentification = remitIdentification;
	}
}

/*
 * Jackson turns this object into the JSON of an authorization request. Every value, amount
 * included, is a Java String, so each is written as a JSON string and the caller must format the
 * amount text itself. Each @JsonProperty on a field renames the one property its getter and setter
 * also expose, so the JSON holds only the short name, such as merchid, and never merchantId as
 * well. The nested userfields object is written with UserFieldsNode's own default property name,
 * customerNumber.
 */
package obvatia.ws.cardconnect.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the CardConnect authorization request (POST {url}/auth).
 * JSON names as the gateway's API names them; empty fields are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CardConnectAuthorizationRequestObject {
	/**
	 * Under NON_NULL only a null field is dropped; a field set to an empty string is still sent,
	 * e.g. "merchid":"".
	 */
	@JsonProperty("merchid")
	private String merchantId;
	@JsonProperty("account")
	private String accountNumber;
	@JsonProperty("accttype")
	private String accttype;
	@JsonProperty("bankaba")
	private String bankaba;
	@JsonProperty("expiry")
	private String expiryDate;
	/**
	 * Text such as 12.50 is sent unchanged; no rounding or number check happens here.
	 */
	@JsonProperty("amount")
	private String amount;
	@JsonProperty("currency")
	private String currency;
	/**
	 * Like ecomind, tokenize and the two cof fields, this is a free string whose accepted values
	 * this class neither sets nor checks.
	 */
	@JsonProperty("capture")
	private String capture;
	@JsonProperty("ecomind")
	private String ecomind;
	@JsonProperty("tokenize")
	private String tokenize;
	@JsonProperty("name")
	private String name;
	@JsonProperty("address")
	private String address;
	@JsonProperty("city")
	private String city;
	@JsonProperty("region")
	private String region;
	@JsonProperty("postal")
	private String postal;
	@JsonProperty("cof")
	private String cof;
	@JsonProperty("cofscheduled")
	private String cofScheduled;
	/**
	 * Left null, the whole userfields object is omitted. If it is set but its customer number is
	 * null, it is sent as an object with that member null, unless the mapper is configured
	 * otherwise, because NON_NULL on this class does not reach inside UserFieldsNode.
	 */
	@JsonProperty("userfields")
	private UserFieldsNode userfields;

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getAccttype() {
		return accttype;
	}

	public void setAccttype(String accttype) {
		this.accttype = accttype;
	}

	public String getBankaba() {
		return bankaba;
	}

	public void setBankaba(String bankaba) {
		this.bankaba = bankaba;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCapture() {
		return capture;
	}

	public void setCapture(String capture) {
		this.capture = capture;
	}

	public String getEcomind() {
		return ecomind;
	}

	public void setEcomind(String ecomind) {
		this.ecomind = ecomind;
	}

	public String getTokenize() {
		return tokenize;
	}

	public void setTokenize(String tokenize) {
		this.tokenize = tokenize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getPostal() {
		return postal;
	}

	public void setPostal(String postal) {
		this.postal = postal;
	}

	public String getCof() {
		return cof;
	}

	public void setCof(String cof) {
		this.cof = cof;
	}

	public String getCofScheduled() {
		return cofScheduled;
	}

	public void setCofScheduled(String cofScheduled) {
		this.cofScheduled = cofScheduled;
	}

	public UserFieldsNode getUserfields() {
		return userfields;
	}

	public void setUserfields(UserFieldsNode userfields) {
		this.userfields = userfields;
	}
}

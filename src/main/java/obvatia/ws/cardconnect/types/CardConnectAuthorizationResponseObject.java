package obvatia.ws.cardconnect.types;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the CardConnect authorization answer: response status (A approved, B retry, C declined), retrieval reference, authorization code, response code and text, and the amount as text.
 * JSON names as the gateway's API names them; other fields of the answer are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardConnectAuthorizationResponseObject {
	@JsonProperty("respstat")
	private String responseStatus;
	@JsonProperty("retref")
	private String retrievalReferenceNumber;
	@JsonProperty("authcode")
	private String authorizationCode;
	@JsonProperty("respcode")
	private String responseCode;
	@JsonProperty("resptext")
	private String responseText;
	@JsonProperty("amount")
	private String amount;

	public String getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getRetrievalReferenceNumber() {
		return retrievalReferenceNumber;
	}

	public void setRetrievalReferenceNumber(String retrievalReferenceNumber) {
		this.retrievalReferenceNumber = retrievalReferenceNumber;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}

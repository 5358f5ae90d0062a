/*
 * Sends one capture authorization to a payment gateway over REST and turns the reply into a
 * WSResponseInfo. The constructor decrypts the plant's username and password once and builds JSON
 * headers with Basic authentication that every call reuses. authentication then builds a request
 * from the customer's card or checking-account data, posts it to the plant URL plus "/auth", and
 * maps the HTTP status and the reply's status value to numeric response and approval statuses.
 * Failures during the exchange come back as a failed response rather than an exception.
 */
package obvatia.ws.cardconnect.clientrestws;

import obvatia.bl.plant.PlantPaymentCredentials;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.ws.cardconnect.clientrestws.dto.CreditCardTransactionsInfo;
import obvatia.ws.cardconnect.clientrestws.dto.WSResponseInfo;
import obvatia.ws.cardconnect.types.CardConnectAuthorizationRequestObject;
import obvatia.ws.cardconnect.types.CardConnectAuthorizationResponseObject;
import obvatia.ws.cardconnect.types.UserFieldsNode;

import javax.xml.bind.DatatypeConverter;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RestClientCardConnect {
	/**
	 * Account type sent for checking-account payments in place of a card expiry.
	 */
	private static final String CHECKING_ACCOUNT = "ECHK";
	private static final String RECURRING_PAYMENT = "R";
	private static final String NO = "N";
	private static final String YES = "Y";
	/**
	 * Reply status values compared in authentication; any other value maps to approval status 0.
	 */
	private static final String APPROVAL = "A";
	private static final String RETRY = "B";
	private static final String MERCHANT_INITIATED_TRANSACTION = "M";

	private RestTemplate restTemplate;
	private PlantPaymentCredentials plantPaymentCredentials;
	/**
	 * Built once in the constructor and reused by every request, so the credentials are fixed for
	 * the client's lifetime.
	 */
	private HttpHeaders headers;
	
	public RestClientCardConnect(PlantPaymentCredentials plantPaymentCredentials) throws ServerArchipelException {
		this.plantPaymentCredentials = plantPaymentCredentials;
		this.restTemplate = new RestTemplate();
		String credentials = getCredentials(this.plantPaymentCredentials);
		this.headers = new HttpHeaders();
		// Base64 of "user:password" from getCredentials, using the platform default charset; an
		// empty credential string gives just "Basic ".
		this.headers.set("Authorization", "Basic " + DatatypeConverter.printBase64Binary(credentials.getBytes()));
		this.headers.set("Accept", "application/json");
		this.headers.set("Content-Type", "application/json");
	}
	
	/**
	 * The authentication function makes an HTTP POST using CardConnect API
	 * @param creditCardTransactionsInfo information about authorization
	 * @return WSResponseInfo
	 * @throws Exception
	 */
	public WSResponseInfo authentication(CreditCardTransactionsInfo creditCardTransactionsInfo) throws Exception {
		// Built outside the try, so a failure here, such as merchant ID decryption, propagates to
		// the caller instead of becoming a failed response.
		CardConnectAuthorizationRequestObject requestObject = createAuthorizationRequestObject(creditCardTransactionsInfo);
		try {
			HttpEntity<CardConnectAuthorizationRequestObject> entity = new HttpEntity<>(requestObject, this.headers);
			// RestTemplate's default error handler throws on 4xx and 5xx replies, so those reach
			// the catch below rather than the non-OK branch.
			ResponseEntity<CardConnectAuthorizationResponseObject> resultObject = this.restTemplate.postForEntity(this.plantPaymentCredentials.getUrl() + "/auth", entity, CardConnectAuthorizationResponseObject.class);
			CardConnectAuthorizationResponseObject resultBody = resultObject.getBody();
			// With HTTP 200: "A" gives response 2 and approval 1 with reference and authorization
			// code; "B" gives 3 and 2 with the reply text; anything else gives 3 and 0.
			if (HttpStatus.OK == resultObject.getStatusCode()) {
				if (APPROVAL.equals(resultBody.getResponseStatus())) {
					return buildResponse(2, 
										 1, 
										 resultBody.getRetrievalReferenceNumber(),
										 resultBody.getAuthorizationCode(), 
										 null, 
										 resultBody.getResponseCode(), 
										 Double.valueOf(resultBody.getAmount()));
				}
				if (RETRY.equals(resultBody.getResponseStatus())) {
					return buildResponse(3, 
										 2, 
										 null, 
										 null, 
										 resultBody.getResponseText(), 
										 resultBody.getResponseCode(), 
										 Double.valueOf(resultBody.getAmount()));
				}
				return buildResponse(3, 
									 0, 
									 null, 
									 null, 
									 resultBody.getResponseText(), 
									 resultBody.getResponseCode(), 
									 Double.valueOf(resultBody.getAmount()));
			} else {
				// Reached for non-error statuses other than 200, such as other 2xx or 3xx; the
				// status name becomes the message, and the body is still read.
				return buildResponse(3, 
									 0,
									 null, 
									 null, 
									 resultObject.getStatusCode().name(), 
									 resultBody.getResponseCode(), 
									 Double.valueOf(resultBody.getAmount()));
			}
		} catch (Exception e) {
			// Any failure, including a null body from the reads above, gives response 3, approval
			// 0, no response code and amount 0.
			return buildResponse(3, 
								 0,
								 null, 
								 null, 
								 "Exception:" + e.getMessage(), 
								 null, 
								 0);
		}
	}
	
	/**
	 * Parameters are positional in setter order: response status, approval status, reference,
	 * authorization code, message, response code, amount.
	 */
	private WSResponseInfo buildResponse(int responseStatus, 
										 int approvalStatus, 
										 String retRef, 
										 String authorisationCode, 
										 String respText, 
										 String respCode, 
										 double amount) {
		WSResponseInfo wsResponseInfo = new WSResponseInfo();
		wsResponseInfo.setResponseStatus(responseStatus);
		wsResponseInfo.setApprovalStatus(approvalStatus);
		wsResponseInfo.setRetref(retRef);
		wsResponseInfo.setAuthorisationCode(authorisationCode);
		wsResponseInfo.setResponseMessage(respText);
		wsResponseInfo.setRespCode(respCode);
		wsResponseInfo.setAmount(amount);
		return wsResponseInfo;
	}
	
	private CardConnectAuthorizationRequestObject createAuthorizationRequestObject(CreditCardTransactionsInfo creditCardTransactionsInfo) throws Exception {
		CardConnectAuthorizationRequestObject request = new CardConnectAuthorizationRequestObject();
		// The merchant ID is held encrypted and decrypted on every request.
		request.setMerchantId(ABSCripto.decryptPassword(this.plantPaymentCredentials.getMerchantID()));
		request.setAccountNumber(creditCardTransactionsInfo.getCustomerCardConnectInfo().getAccount());
		// payment type 12 is paid from a checking account
		if (creditCardTransactionsInfo.getCustomerCardConnectInfo().getCustomerPaymentType() == 12) {
			// Checking payments send the account type and routing number but no expiry; every
			// other type sends only the card expiry.
			request.setAccttype(CHECKING_ACCOUNT);
			request.setBankaba(creditCardTransactionsInfo.getCustomerCardConnectInfo().getRoutingNumber());
		} else {
			request.setExpiryDate(creditCardTransactionsInfo.getCustomerCardConnectInfo().getCardExpiry());
		}
		// Sent as the Java text form of the amount.
		request.setAmount(String.valueOf(creditCardTransactionsInfo.getAmount()));
		request.setCurrency(creditCardTransactionsInfo.getCustomerCardConnectInfo().getCurrency());
		// These flags are the same on every request: capture Y, ecomind R, tokenize N, cof M and
		// cofScheduled Y, whatever the transaction.
		request.setCapture(YES);
		request.setEcomind(RECURRING_PAYMENT);
		request.setTokenize(NO);
		request.setName(creditCardTransactionsInfo.getCustomerCardConnectInfo().getCustomerName());
		request.setAddress(creditCardTransactionsInfo.getCustomerCardConnectInfo().getAddress());
		request.setCity(creditCardTransactionsInfo.getCustomerCardConnectInfo().getCity());
		request.setRegion(creditCardTransactionsInfo.getCustomerCardConnectInfo().getRegion());
		request.setPostal(creditCardTransactionsInfo.getCustomerCardConnectInfo().getZipCode());
		request.setCof(MERCHANT_INITIATED_TRANSACTION);
		request.setCofScheduled(YES);
		// The customer number is the only user field set.
		UserFieldsNode userFields = new UserFieldsNode();
		userFields.setCustomerNumber(creditCardTransactionsInfo.getCustomerCardConnectInfo().getCustomerNumber());
		request.setUserfields(userFields);
		return request;
	}
	
	private  String getCredentials(PlantPaymentCredentials plantPaymentCredentials) throws ServerArchipelException {
		try {
			// Decrypted username and password joined by a colon, the form Basic authentication
			// expects.
			return ABSCripto.decryptPassword(plantPaymentCredentials.getUsername()) + ":" + ABSCripto.decryptPassword(plantPaymentCredentials.getPassword());
		} catch (Exception e) {
			// If decryption fails the handler is called and, unless it throws, an empty string is
			// returned.
			ExceptionHandlerServer.handle(e, "Wrong credentials!");
			return "";
		}
	}
}

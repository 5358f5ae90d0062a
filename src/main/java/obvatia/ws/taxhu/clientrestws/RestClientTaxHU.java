/*
 * Posts tax-service requests through a RestTemplate to three endpoints, each formed by appending
 * an operation name to the settings' environment string: token exchange, invoice management and
 * invoice status query. Each public method builds its request with adapter objects, posts it, and
 * converts the reply with another adapter. For token exchange and invoice management, a non-OK
 * status is instead converted through BasicResponseAdapter into an empty result object. The
 * settings and plant given to the constructor are shared by every request, and settings must be
 * present before any call because the request builders and the invoke methods read them.
 */
package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.billing.HuTaxToken;
import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.ws.taxhu.types.BasicHeaderType;
import obvatia.ws.taxhu.types.BasicRequestType;
import obvatia.ws.taxhu.types.BasicResponseType;
import obvatia.ws.taxhu.types.InvoiceStatusType;
import obvatia.ws.taxhu.types.ManageInvoiceResponse;
import obvatia.ws.taxhu.types.ProcessingResultType;
import obvatia.ws.taxhu.types.QueryInvoiceStatusRequest;
import obvatia.ws.taxhu.types.QueryInvoiceStatusResponse;
import obvatia.ws.taxhu.types.TokenExchangeRequest;
import obvatia.ws.taxhu.types.TokenExchangeResponse;
import obvatia.ws.taxhu.types.UserHeaderType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RestClientTaxHU {
	/**
	 * The suffixes are joined to the environment with concat and nothing is added between them, so
	 * the environment value must already end with the separator the service expects, e.g. a base
	 * ending in "/" gives ".../tokenExchange".
	 */
	public static final String	TOKEN_EXCHANGE		= "tokenExchange";
	public static final String	MANAGE_INVOICE		= "manageInvoice";
	public static final String	QUERY_INVOICE		= "queryInvoiceStatus";
	
	private RestTemplate restTemplate;
	private RestClientTaxHUErrorHandler exceptionHandler;
	private PlantTaxExportSettings settings;
	private Plant plant;
	
	/**
	 * Leaves both settings and plant null; setSettings must be called before any request. Plant
	 * has no setter, so it stays null in the manage-invoice request.
	 */
	public RestClientTaxHU(){
		this(null, null);
	}
	
	public RestClientTaxHU(PlantTaxExportSettings settings, Plant plant){
		this.settings = settings;
		this.plant = plant;
		this.restTemplate = new RestTemplate();
		this.exceptionHandler = new RestClientTaxHUErrorHandler();
		// RestTemplate's default handler throws on 4xx and 5xx replies, so the non-OK status
		// checks below see only the error replies that this handler lets through without throwing.
		this.restTemplate.setErrorHandler(exceptionHandler);
	}
	
	/**
	 * Posts a token-exchange request built from the settings. An OK reply is converted by
	 * TokenExchangeResponseAdapter, which also receives the settings. Any other status yields a
	 * new HuTaxToken that BasicResponseAdapter fills from the error body. Exceptions thrown by the
	 * adapters propagate.
	 */
	public HuTaxToken getToken() throws Exception{
		ResponseEntity<TokenExchangeResponse> response = invokeService(createTokenExchangeRequestObject());
		BasicResponseType responseEntity = response.getBody();
		HttpStatus status = response.getStatusCode();
		
		if (!HttpStatus.OK.equals(status)){
			HuTaxToken dto = new HuTaxToken();
			ITaxHuAdapter adaptedResponse = new BasicResponseAdapter<HuTaxToken>(responseEntity, dto);
			dto = (HuTaxToken) adaptedResponse.convert();
			return dto;
		}
		
		// The cast holds because invokeService asks RestTemplate to read the body as a
		// TokenExchangeResponse.
		ITaxHuAdapter adaptedResponse = new TokenExchangeResponseAdapter<HuTaxToken>(
																(TokenExchangeResponse)responseEntity, settings);
		return (HuTaxToken) adaptedResponse.convert();
	}
	
	public PlantTaxExportSettings getSettings() {
		return settings;
	}

	public void setSettings(PlantTaxExportSettings settings) {
		this.settings = settings;
	}

	/**
	 * Same flow as getToken, using the given invoices and token. On a non-OK status the adapted
	 * result is returned with export status 2. On OK, ManageInvoiceResponseAdapter alone decides
	 * the result.
	 */
	public InvoiceHeaderTaxExport manageInvoices(List<DTOManageInvoiceRequest> exportedInvoices, HuTaxToken token) throws Exception {
		ResponseEntity<ManageInvoiceResponse> response = invokeInvoiceService(createManageInvoicesRequest(exportedInvoices, token));
		BasicResponseType responseEntity = response.getBody();
		HttpStatus status = response.getStatusCode();
		
		if (!HttpStatus.OK.equals(status)){
			InvoiceHeaderTaxExport dto = new InvoiceHeaderTaxExport();
			ITaxHuAdapter adaptedResponse = new BasicResponseAdapter<InvoiceHeaderTaxExport>(responseEntity, dto);
			dto = (InvoiceHeaderTaxExport) adaptedResponse.convert();
			// Set after convert, so it overrides any status the adapter may have written.
			dto.setExportStatus(2);
			return dto;
		}
		
		ITaxHuAdapter adaptedResponse = new ManageInvoiceResponseAdapter<InvoiceHeaderTaxExport>((ManageInvoiceResponse)responseEntity);
		return (InvoiceHeaderTaxExport) adaptedResponse.convert();
	}
	
	//verification
	public InvoiceHeaderTaxExport queryInvoiceStatuses(String invoiceTransactionID) throws Exception {
		// The status comes from the first processing result of the reply, or is null when the
		// reply has no results.
		InvoiceStatusType response = invokeQueryInvoiceService(createQuerynvoicesRequest(invoiceTransactionID));
		
		if (response == null){
			InvoiceHeaderTaxExport dto = new InvoiceHeaderTaxExport();
			dto.setExportStatus(2);
			return dto;
		}
		
		InvoiceHeaderTaxExport dto = new InvoiceHeaderTaxExport();
		System.out.println(response);
		// Only DONE maps to export status 0; every other status maps to 2, and so does a missing
		// status, through the branch above.
		dto.setExportStatus(InvoiceStatusType.DONE.equals(response) ? 0 : 2);
		return dto;
	}
	
	/**
	 * The same request ID and UTC timestamp feed both the basic header and the user header, so the
	 * two headers of one request carry matching values.
	 */
	private QueryInvoiceStatusRequest createQuerynvoicesRequest(String invoiceTransactionID) throws Exception{
		QueryInvoiceStatusRequest statusRequest = new QueryInvoiceStatusRequest();
		Date timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
		String reqID = settings.getRequestID();
		
		ITaxHuAdapter basicHeader = new BasicHeaderRequestAdapter<BasicHeaderType>(reqID, timestamp);
		statusRequest.setHeader((BasicHeaderType) basicHeader.convert());
		
		ITaxHuAdapter userHeader = new UserHeaderRequestAdapter<UserHeaderType>(settings, reqID, new StringBuffer(), timestamp);
		statusRequest.setUser((UserHeaderType) userHeader.convert());
		
		statusRequest.setTransactionId(invoiceTransactionID);
		
		return statusRequest;
	}
	
	/**
	 * The adapter builds the whole request from the invoices, the token, the settings and the
	 * plant.
	 */
	private <T extends DTOManageInvoiceRequest> BasicRequestType createManageInvoicesRequest(List<T> exportedInvoices, HuTaxToken token) throws Exception{
		ITaxHuAdapter request = new ManageInvoiceRequestAdapter<T>(exportedInvoices, token, settings, plant);
		return (BasicRequestType) request.convert();
	}
	
	private ResponseEntity<TokenExchangeResponse> invokeService(BasicRequestType request){
		ResponseEntity<TokenExchangeResponse> result = restTemplate.postForEntity(settings.getEnvironment().concat(TOKEN_EXCHANGE), 
																				  request, TokenExchangeResponse.class);
		return result;
	}
	
	private ResponseEntity<ManageInvoiceResponse> invokeInvoiceService(BasicRequestType request){
		ResponseEntity<ManageInvoiceResponse> result = restTemplate.postForEntity(settings.getEnvironment().concat(MANAGE_INVOICE), 
																				  request, ManageInvoiceResponse.class);
		return result;
	}
	
	/**
	 * The loop returns on its first pass, so results [DONE, ABORTED] give DONE. An empty list
	 * falls through to null, which queryInvoiceStatuses maps to export status 2.
	 */
	private InvoiceStatusType invokeQueryInvoiceService(BasicRequestType request){
		ResponseEntity<QueryInvoiceStatusResponse> result = restTemplate.postForEntity(settings.getEnvironment().concat(QUERY_INVOICE), 
																				  request, QueryInvoiceStatusResponse.class);
		QueryInvoiceStatusResponse responseBody = result.getBody();
		List<ProcessingResultType> processingResults = responseBody.getProcessingResults().getProcessingResult();
		// only the first processing result is considered
		for (ProcessingResultType processingResult : processingResults){	
			InvoiceStatusType invoiceStatus = processingResult.getInvoiceStatus();
			return invoiceStatus;
		}
		return null;
	}
	
	/**
	 * The token request is built from the settings alone, with no token or plant.
	 */
	private TokenExchangeRequest createTokenExchangeRequestObject() throws Exception{
		ITaxHuAdapter request = new TokenExchangeRequestAdapter<TokenExchangeRequest>(settings);
		return (TokenExchangeRequest) request.convert();
	}
}

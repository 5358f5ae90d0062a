/*
 * Looks up tax areas for a customer address via VertexTaxAreaService and converts the results into
 * DTOTaxAreaResult objects. getTaxAreaResult keeps only results with a NORMAL lookup status. A
 * result with confidence 100 gives one DTO per postal address; any other confidence gives a single
 * DTO assembled from its jurisdictions. If no DTO remains, an exception is built from the first
 * raw result's status and cleansing codes. Errors are written to the web-service log in a
 * separately committed transaction, passed to ExceptionHandlerServer, and an empty list is
 * returned.
 */
package obvatia.bl.customer;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.customer.DTOTaxAreaResult;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebAccessibilityException;
import obvatia.util.ABSStringUtils;
import obvatia.ws.util.SOAPLoggingHandler;
import obvatia.ws.vertex.VertexTaxAreaService;

import com.vertexinc.oseries.services.types90.JurisdictionType;
import com.vertexinc.oseries.services.types90.PostalAddressType;
import com.vertexinc.oseries.services.types90.TaxAreaResultType;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class VertexService extends GenericService implements MethodObject {

	/**
	 * Compared with each status's lookup result to decide whether a tax area result is kept.
	 */
	public static final String LOOKUP_RESULT_NORMAL = "NORMAL";

	public List<DTOTaxAreaResult> getTaxAreaResult(long customerId, Address address, Country country)
			throws ServerArchipelException, MalformedURLException {

		// The address ID serves as the transaction ID and customerId as the bill-to customer
		// number in the log entry.
		LoggingDataDTO loggingDataDTO = buildLoggingDataDTO(customerId, address.getID(), "Vertex Address Cleaning");

		try {
			VertexTaxAreaService vertexTaxAreaService = Main.getBean(VertexTaxAreaService.class);
			List<TaxAreaResultType> taxAreaResultList = vertexTaxAreaService.getTaxAreaResult(address, country,
					loggingDataDTO);
			// An empty service result skips conversion and error raising and falls through to the
			// empty list.
			if (!taxAreaResultList.isEmpty()) {
				List<List<DTOTaxAreaResult>> dtoTaxAreaResultList2 = null;
				// Each kept result becomes a list of DTOs; the lists are flattened in the next
				// step.
				dtoTaxAreaResultList2 = taxAreaResultList.stream()
						.filter(this::verifyStatusNormal)
						.map(this::createDTOListFromPostalAddress)
						.collect(Collectors.toList());
				
				List<DTOTaxAreaResult> dtoTaxAreaResultList = dtoTaxAreaResultList2.stream()
						.flatMap(Collection::stream)
						.collect(Collectors.toList());
				
				// The exception raised here is thrown inside this try, so one of the handlers
				// below logs and handles it like a service failure.
				throwErrorMessageBasedOnLookUpResult(taxAreaResultList,dtoTaxAreaResultList);
				return dtoTaxAreaResultList;
			}
		} catch (WebAccessibilityException we) {
			// Service accessibility failures are logged as RESPONSE with the original message;
			// everything else as REQUEST. self(this) lets the transactional annotation apply.
			self(this).addRecordToWebServiceLog("RESPONSE", loggingDataDTO,
					" Error getting Vertex Tax Area Result: " + we.getOriginalMessage());
			ExceptionHandlerServer.handle(we, "Error getting Vertex Tax Area Result: " + we.getMessage());
		} catch (Exception e) {
			self(this).addRecordToWebServiceLog("REQUEST", loggingDataDTO,
					" Error getting Vertex Tax Area Result: " + e.getMessage());
			ExceptionHandlerServer.handle(e, "Error getting Vertex Tax Area Result: " + e.getMessage());
		}
		// Reached when the service returned nothing or after a handled failure.
		return new ArrayList<>();
	}

	/**
	 * Runs in a new transaction that is committed, so the log row is written separately from the
	 * caller's transaction.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void addRecordToWebServiceLog(String transactionType, LoggingDataDTO loggingDataDTO, String error)
			throws ServerArchipelException {

		SOAPLoggingHandler soapLoggingHandler = Main.getBean(SOAPLoggingHandler.class);
		soapLoggingHandler.setLoggingDataDTO(loggingDataDTO);
		// The configured URL is appended directly after the error text, with no separator.
		String message = error.concat(this.getURL());
		soapLoggingHandler.writeToWebServiceLog(transactionType, "ERROR", message);

	}

	private String getURL() throws ServerArchipelException {
		return AppServer.getStringSettingValue("VERTEXADDCLEANINGURL");
	}


	/**
	 * Only the first raw result is inspected; errorMessage stays null when that result has no
	 * usable status, and the cleansing message codes are joined with commas.
	 */
	private void throwErrorMessageBasedOnLookUpResult(List<TaxAreaResultType> taxAreaResultList, List<DTOTaxAreaResult> dtoTaxAreaResultList)
			throws ServerArchipelException {

		if (dtoTaxAreaResultList==null||dtoTaxAreaResultList.isEmpty()) {
			String additionalMessage = taxAreaResultList.get(0).getAddressCleansingResultMessage().stream()
					.map(TaxAreaResultType.AddressCleansingResultMessage::getCode)
					.collect(Collectors.joining(","));

			String errorMessage = null;
			if (taxAreaResultList.get(0) != null && taxAreaResultList.get(0).getStatus() != null && !taxAreaResultList.get(0).getStatus().isEmpty()
					&& taxAreaResultList.get(0).getStatus().get(0) != null) {
				errorMessage = taxAreaResultList.get(0).getStatus().get(0).getLookupResult().value();
			}
			throw new ServerArchipelException(errorMessage, additionalMessage);
		}
	}

	private List<DTOTaxAreaResult> createDTOListFromPostalAddress(TaxAreaResultType taxArea) {

		int taxAreaID = taxArea.getTaxAreaId();
		int confidenceIndicator = taxArea.getConfidenceIndicator();
		
		// Confidence 100 yields one DTO per postal address, so the list size equals the postal
		// address count; any other confidence yields exactly one DTO.
		if (confidenceIndicator == 100) {
			return taxArea.getPostalAddress().stream()
					.map(t -> createDTOTaxAreaResultFromPostalAddress(t, taxAreaID, confidenceIndicator))
					.collect(Collectors.toList());
		} else {
			return createDTOTaxAreaResultFromJurisdiction(taxArea.getJurisdiction(), taxAreaID, confidenceIndicator);
		}
	}
	
	private List<DTOTaxAreaResult> createDTOTaxAreaResultFromJurisdiction(List<JurisdictionType> jurisdictionType, int taxAreaID, int confidenceIndicator){
		
		List<DTOTaxAreaResult> dtoTaxAreaResultList = new ArrayList<DTOTaxAreaResult>();
		DTOTaxAreaResult dtoTaxAreaResult = new DTOTaxAreaResult();
		List<String> districtList = new ArrayList<String>();
		
		for (JurisdictionType jurisdiction : jurisdictionType) {
			// The level value is used as the pattern against the literal, which for plain level
			// names acts as equality. A repeated level overwrites the earlier value, except
			// districts, which accumulate.
			if ("COUNTRY".matches(jurisdiction.getJurisdictionLevel().value())) {
				dtoTaxAreaResult.setCountry(jurisdiction.getValue());
			}
			if ("STATE".matches(jurisdiction.getJurisdictionLevel().value())) {
				dtoTaxAreaResult.setState(jurisdiction.getValue());
			}
			if ("COUNTY".matches(jurisdiction.getJurisdictionLevel().value())) {
				dtoTaxAreaResult.setCounty(jurisdiction.getValue());
			}
			if ("CITY".matches(jurisdiction.getJurisdictionLevel().value())) {
				dtoTaxAreaResult.setCity(jurisdiction.getValue());
			}
			if("DISTRICT".matches(jurisdiction.getJurisdictionLevel().value())) {
				districtList.add(jurisdiction.getValue());
			}
		}
		
		dtoTaxAreaResult.setDistrict(districtList);
		// Tax area IDs are left-padded to nine digits: 12345 becomes "000012345"; IDs of nine or
		// more digits are kept as is.
		String taxAreaIDStr = "" + taxAreaID;
		if(taxAreaIDStr.length() < 9)
			taxAreaIDStr = ABSStringUtils.LeftPad(taxAreaIDStr, 9, '0');
		dtoTaxAreaResult.setTaxAreaID(taxAreaIDStr);
		dtoTaxAreaResult.setConfidenceIndicator(confidenceIndicator);
		dtoTaxAreaResultList.add(dtoTaxAreaResult);

		return dtoTaxAreaResultList;
		
	}

	private DTOTaxAreaResult createDTOTaxAreaResultFromPostalAddress(PostalAddressType postalAddressType,
			int taxAreaID, int confidenceIndicator) {
		DTOTaxAreaResult dtoTaxAreaResult = new DTOTaxAreaResult();

		dtoTaxAreaResult.setCountry(postalAddressType.getCountry());
		dtoTaxAreaResult.setState(postalAddressType.getMainDivision());
		dtoTaxAreaResult.setCounty(postalAddressType.getSubDivision());
		dtoTaxAreaResult.setCity(postalAddressType.getCity());
		dtoTaxAreaResult.setPostalCode(postalAddressType.getPostalCode());
		dtoTaxAreaResult.setStreetAddress1(postalAddressType.getStreetAddress1());
		dtoTaxAreaResult.setStreetAddress2(postalAddressType.getStreetAddress2());
		String taxAreaIDStr = "" + taxAreaID;
		if(taxAreaIDStr.length() < 9) {
			taxAreaIDStr = ABSStringUtils.LeftPad(taxAreaIDStr, 9, '0');
		}
		dtoTaxAreaResult.setTaxAreaID(taxAreaIDStr);
		dtoTaxAreaResult.setConfidenceIndicator(confidenceIndicator);
		return dtoTaxAreaResult;

	}

	/**
	 * True when any status of the result has the NORMAL lookup result.
	 */
	private boolean verifyStatusNormal(TaxAreaResultType taxAreaResultType) {

		Optional<TaxAreaResultType.Status> status = taxAreaResultType.getStatus().stream()
				.filter(t -> LOOKUP_RESULT_NORMAL.equals(t.getLookupResult().value())).findFirst();
		return status.isPresent();
	}
	
	/**
	 * function labels the log entry; the username comes from the current session's user profile.
	 */
	private LoggingDataDTO buildLoggingDataDTO(long customerID, long addressID, String function)
	throws ServerArchipelException {

		LoggingDataDTO loggingDataDTO = new LoggingDataDTO();

		loggingDataDTO.setTransactionID(addressID);
		loggingDataDTO.setFunction(function);
		loggingDataDTO.setBillToCustomerNumber(customerID);
		loggingDataDTO.setUsername(this.getSession().getSysUserProfile().getName());

		return loggingDataDTO;
	}


}

/*
 * Spring service for UHF reader monitoring. It emails a plant's configured recipients when a
 * reader's status changes, stores reader status records, and builds production-process buffer data
 * for a monitoring view. The status mail loads the reader configuration and its plant, requires
 * exactly one email setting of document type 22 for that plant, reads the mail server settings,
 * builds the subject and body from a locale-specific bundle, waits for any configured delay and
 * then sends. The buffer methods query the data-access fields for each buffer and pack the results
 * into DTOs. When the filtered buffer-size trend query returns nothing, they fall back to a
 * zero-scans query.
 */
package obvatia.bl.uhf;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDProductionProcessBuffer;
import obvatia.dal.scan.IPDUniqueItemBufferInfo;
import obvatia.dal.uhf.IPDUHFConcentrator;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.dal.uhf.IPDUhfReaderConfiguration;
import obvatia.dto.DTONumber;
import obvatia.dto.uhf.BufferSizeTrendGraphValueDTO;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.InfluxOutfluxGraphValueDTO;
import obvatia.dto.uhf.ProductPerProcessBufferDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.dto.uhf.ProductionProcessBufferDetailsDTO;
import obvatia.dto.uhf.TimeInBufferGraphDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSEmailUtil;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class UhfService extends GenericService {

	/**
	 * Data-access objects used by the methods below; each method calls them directly, so any field
	 * a method uses must be set before that method runs.
	 */
	private IPDEmailSetting pdEmailSetting;
	private IPDUhfReaderConfiguration pdUhfReaderConfiguration;
	private IPDPlant pdPlant;

	private IPDUHFConcentrator pdUhfConcentrator;
	private IPDUHFReaderStatus pdUhfReaderStatus;
	private IPDProductionProcessBuffer pdProductionProcessBuffer;
	private IPDUniqueItemBufferInfo pdUniqueItemBufferInfo;
	private IPDCustomer pdCustomer;

	/**
	 * Sends a email with problems status of an uhf reader configuration 
	 * 
	 * @param uhfReaderConfigurationId
	 * 		the UHF reader configuration
	 * @param statusChangedToFailure
	 * 		<code>true</code> if the reader status has become in failure again, <code>false</code> if
	 * 		the reader status has become ok again
	 */
	public void sendEmailForUhfReaderStatusChange(long uhfReaderConfigurationId, boolean statusChangedToFailure) throws ServerArchipelException {
		// The catch at the end takes every exception from this body, including data-layer, sleep
		// and send failures, and only logs it, so a failed mail never reaches the caller.
		try {
			Session session = getSession();

			UhfReaderConfiguration uhfReaderConfiguration = new UhfReaderConfiguration(uhfReaderConfigurationId);
			// loadInfo fills the configuration in place; the plant read next comes from that
			// loaded state, so the order matters.
			this.pdUhfReaderConfiguration.loadInfo(uhfReaderConfiguration);

			Plant plant = uhfReaderConfiguration.getPlant();
			this.pdPlant.loadInfo(plant);

			// The bundle follows the session locale, so the subject and standard body text use the
			// caller's language.
			ABSResourceBundle res = ABSResourceBundle.getBundle("UHFConcentrator_Res", session.getLocale());

			// Find email settings
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plant.getID()), SelectionCriteria.AND);
			sc.addCondition("documentType", SelectionCriteria.EQUAL, Long.valueOf(22L), SelectionCriteria.AND);
			ArrayList<EmailSetting> alEmailSettings = this.pdEmailSetting.getCollection(sc);
			// Exactly one matching setting is needed; zero rows or several rows (for example two
			// for the same plant and type) only log a message, and no mail is sent.
			if(alEmailSettings == null || alEmailSettings.size() != 1) {
				ExceptionHandlerServer.addToLog(res.getString("msgNoEmailSetting1") + " " + plant.getCode() + " " + res.getString("msgNoEmailSetting2") + " 22");
				return;
			}

			// The concentrator may be null, in which case the body ends without a console address.
			UHFConcentrator concentrator = this.pdUhfConcentrator.findConcentratorForUhfReaderConfiguration(uhfReaderConfigurationId);

			// Fetch mail server settings
			// Initialization of the mail server settings

			String smtpServerName = "";
			String mailUserName = "";
			String mailUserPass = "";
			int mailPort = 0;

			// Each of these four settings is read in its own try, so a failing one is logged and
			// keeps its default (empty string or port 0) while the rest still load.
			try {
				smtpServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting SMTPSERVERNAME");
			}

			try {
				mailUserName = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILUSERNAME");
			}

			try {
				mailUserPass = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILUSERPASSWORD");
			}

			try {
				mailPort = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILPORT");
			}

			// This read and the debug-level read below have no local try; if either throws,
			// control jumps to the outer catch and no mail is sent.
			boolean emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");

			MailSender mailSender = new MailSender();
			// Any nonzero debug level turns on sender debugging.
			mailSender.setDebug(AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL") != 0);
			// Index 0 is valid here because the size check above guaranteed exactly one element.
			EmailSetting emailSetting = alEmailSettings.get(0);
			mailSender.setSmtpServer(smtpServerName);
			mailSender.setMailPort(mailPort);
			mailSender.setUserName(mailUserName);
			mailSender.setPassword(mailUserPass);
			mailSender.setUseSTARTTLS(emailViaSecureSMTPs);

			ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
			String[] to, cc, bcc;
			to = absEmailUtil.getEmailAddresses(emailSetting.getToAccount());
			cc = absEmailUtil.getEmailAddresses(emailSetting.getToCC());
			bcc = absEmailUtil.getEmailAddresses(emailSetting.getToBCC());

			String subject;
			// The subject is made of bundle parts around the reader description, with a separate
			// pair of messages for failure and for recovery.
			if(statusChangedToFailure) {
				subject = res.getString("msgFailure1") + " " + res.getString("msgUhfReader") + " " + uhfReaderConfiguration.getDescription() + " "
						+ res.getString("msgFailure2");
			} else {
				subject = res.getString("msgSolved1") + " " + res.getString("msgUhfReader") + " " + uhfReaderConfiguration.getDescription() + " "
						+ res.getString("msgSolved2");
			}

			// A null body is treated as empty. A trimmed non-empty body gets two CRLF pairs before
			// the standard text, so "Check reader " becomes "Check reader\r\n\r\n" + msgMailBody +
			// " " + address.
			String body = emailSetting.getBody();
			if(body == null) {
				body = "";
			}
			body = body.trim();
			if(!(body.isEmpty())) {
				body += "\r\n\r\n";//double alinea
			}

			body += res.getString("msgMailBody") + " " + (concentrator != null ? concentrator.getConsoleAddress() : "");

			// The delay is passed to Thread.sleep in milliseconds and blocks the calling thread. A
			// negative value makes sleep throw, which the outer catch logs, and the mail is
			// skipped.
			if(emailSetting.getDelay() != 0) {
				Thread.sleep(emailSetting.getDelay());
			}

			mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), subject, body);

		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}

	/*
	 * Stores the status of the reader, or creates a new status record when none exists yet.
	 * The last-seen timestamp is not updated for status -1.
	 */
	public void updateStatusForUhfReaderConfiguration(UHFReaderStatus uhfReaderStatus, long uhfReaderConfigurationId, int status) throws ServerArchipelException {
		// An existing record is updated and stored. When none exists, a new record is created with
		// the current timestamp, and its last-seen time is not set.
		if(uhfReaderStatus != null) {
			uhfReaderStatus.setStatus(status);

			// Status -1 leaves the previous last-seen time as it was; any other value, 0 included,
			// stamps the current time.
			if(status != -1) {
				uhfReaderStatus.setTimeStampLastSeen(new Timestamp(System.currentTimeMillis()));
			}

			pdUhfReaderStatus.store(uhfReaderStatus);
		} else {
			uhfReaderStatus = new UHFReaderStatus(uhfReaderConfigurationId);
			uhfReaderStatus.setTimestamp(new Timestamp(System.currentTimeMillis()));
			uhfReaderStatus.setStatus(status);
			this.pdUhfReaderStatus.create(uhfReaderStatus);
		}
	}

	/**
	 * Returns the plant's active buffers grouped by sequence number, each with trend values, item
	 * count and reader status. A null query result gives an empty map, and so does an empty list,
	 * through groupingBy.
	 */
	public Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlant(long plantID, FilterOptionsMonitorSelectionDTO filterOptions)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant_id", SelectionCriteria.EQUAL, Long.valueOf(plantID), SelectionCriteria.AND);
		sc.addCondition("active", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		ArrayList<ProductionProcessBuffer> productionProcessBuffers = this.pdProductionProcessBuffer.getCollection(sc);

		if(productionProcessBuffers == null) {
			return Collections.emptyMap();
		}

		List<ProductionProcessBufferDTO> productionBuffers = new ArrayList<>();
		for(ProductionProcessBuffer ppb : productionProcessBuffers) {
			// The last argument, -1, is passed unchanged to both trend queries.
			List<BufferSizeTrendGraphValueDTO> graphValues = this.pdUniqueItemBufferInfo.getTrendGraphValuesForProductionProcessBuffer(plantID, ppb.getID(),
					filterOptions, -1);

			// A missing or empty filtered trend falls back to the zero-scans query, which takes no
			// filter options.
			if(graphValues == null || graphValues.isEmpty()) {
				graphValues = this.pdUniqueItemBufferInfo.getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer(plantID, ppb.getID(), -1);
			}

			int numberOfItemsInBuffer = this.pdUniqueItemBufferInfo.getNumberOfItemsInBuffer(ppb.getID(), plantID, filterOptions);

			// Each buffer costs three or four queries (trend, possible fallback, item count,
			// reader status), so the cost grows with the number of active buffers.
			int readerStatus = this.pdUhfReaderStatus.findUhfReaderStatusForProductionProcessBuffer(ppb.getID());

			productionBuffers.add(new ProductionProcessBufferDTO(ppb, graphValues, numberOfItemsInBuffer, readerStatus));
		}

		// group by sequence number
		return productionBuffers.stream().collect(Collectors.groupingBy(pb -> pb.getProductionProcessBuffer().getSequenceNumber()));
	}

	/**
	 * Runs four queries for one buffer and combines them into one DTO. Only the buffer-size trend
	 * has a fallback; the other lists are stored exactly as returned, null included.
	 */
	public ProductionProcessBufferDetailsDTO getProductionProcessBufferDetails(long plantID, long productionProcessBufferID,
			FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException {
		ProductionProcessBufferDetailsDTO details = new ProductionProcessBufferDetailsDTO();

		List<ProductPerProcessBufferDTO> productsPerProcessBuffer = this.pdUniqueItemBufferInfo.findTopProductsPerProcessBuffer(plantID,
				productionProcessBufferID, filterOptions);
		List<TimeInBufferGraphDTO> timeInBufferGraphValues = this.pdUniqueItemBufferInfo.findTimeInBufferGraphValuesForProductionProcessBuffer(plantID,
				productionProcessBufferID, filterOptions);
		List<InfluxOutfluxGraphValueDTO> influxOutfluxGraphValues = this.pdUniqueItemBufferInfo.findInfluxOutfluxGraphValuesForProductionProcessBuffer(plantID,
				productionProcessBufferID, filterOptions, -1);		
		
		List<BufferSizeTrendGraphValueDTO> bufferSizeTrend = this.pdUniqueItemBufferInfo.getTrendGraphValuesForProductionProcessBuffer(plantID,
				productionProcessBufferID, filterOptions, -1);
		// Same fallback as in the per-plant listing, so the detail view and the overview show
		// matching trend data.
		if (bufferSizeTrend == null || bufferSizeTrend.isEmpty()) {
			bufferSizeTrend = this.pdUniqueItemBufferInfo.getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer(plantID,
					productionProcessBufferID, -1);
		}

		details.setProductsPerProcessBuffer(productsPerProcessBuffer);
		details.setTimeInBufferGraphValues(timeInBufferGraphValues);
		details.setInfluxOutfluxGraphValues(influxOutfluxGraphValues);
		details.setBufferSizeTrendValues(bufferSizeTrend);
		
		return details;
	}

	/**
	 * Picks the narrowest query the filter allows: product and size, then product only, then
	 * product group, else all customers. For example, product 5, size 0 and group 3 use the
	 * product-only query, because the group is ignored whenever a product is set. Null filters
	 * throw.
	 */
	public List<DTONumber> findAllCustomersForProcessBuffer(long plantID, FilterOptionsMonitorSelectionDTO filters) throws ServerArchipelException {
		if(filters.getProductID() > 0 && filters.getSizeDefinitionID() > 0) {
			return this.pdCustomer.findCustomersForProcessBufferWithFilterOnProductAndSize(plantID, filters.getProductID(), filters.getSizeDefinitionID());
		} else if(filters.getProductID() > 0) {
			return this.pdCustomer.findCustomersForProcessBufferWithFilterOnProduct(plantID, filters.getProductID());
		} else if(filters.getProductGroupID() > 0) {
			return this.pdCustomer.findCustomersForProcessBufferWithFilterOnProductGroup(plantID, filters.getProductGroupID());
		}

		return this.pdCustomer.findAllCustomersForProcessBuffer(plantID);
	}
}

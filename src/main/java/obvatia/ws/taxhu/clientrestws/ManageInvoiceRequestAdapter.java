package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.billing.HuTaxToken;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.ws.taxhu.types.BasicHeaderType;
import obvatia.ws.taxhu.types.InvoiceOperationType;
import obvatia.ws.taxhu.types.ManageInvoiceRequest;
import obvatia.ws.taxhu.types.UserHeaderType;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Builds a manageInvoice request: one operation per invoice (CREATE, or STORNO for a credit
 * invoice) carrying the Base64 XML of its invoice data, the exchange token, the header and the
 * user whose request signature includes the SHA3-512 hash of each operation. Its request id is the
 * settings' request id followed by the request sequence number, which is then raised by one on the
 * settings (the caller stores it).
 */
public class ManageInvoiceRequestAdapter<T extends DTOManageInvoiceRequest> implements ITaxHuAdapter {
	public static final String OPERATION_CREATE = "CREATE";
	public static final String OPERATION_STORNO = "STORNO";

	private final List<T> invoices;
	private final HuTaxToken token;
	private final PlantTaxExportSettings settings;
	private final Plant plant;

	public ManageInvoiceRequestAdapter(List<T> invoices, HuTaxToken token, PlantTaxExportSettings settings, Plant plant) {
		this.invoices = invoices;
		this.token = token;
		this.settings = settings;
		this.plant = plant;
	}

	@Override
	public Object convert() throws Exception {
		Date timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
		String requestID = (settings.getRequestID() != null ? settings.getRequestID() : "") + settings.getRequestSequenceNR();
		settings.setRequestSequenceNR(settings.getRequestSequenceNR() + 1);
		ManageInvoiceRequest request = new ManageInvoiceRequest();
		request.setExchangeToken(token != null ? token.getDecodedToken() : null);
		StringBuffer operationHashes = new StringBuffer();
		int index = 1;
		for (T invoice : invoices) {
			String operation = invoice.getInvoiceType() == InvoiceTypeRequestAdapter.INVOICE_TYPE_CREDIT ? OPERATION_STORNO : OPERATION_CREATE;
			String xml = getXML(new InvoiceTypeRequestAdapter<T>(invoice, settings, plant).convert());
			String data = Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
			InvoiceOperationType invoiceOperation = new InvoiceOperationType();
			invoiceOperation.setIndex(index++);
			invoiceOperation.setInvoiceOperation(operation);
			invoiceOperation.setInvoiceData(data);
			request.getInvoiceOperation().add(invoiceOperation);
			operationHashes.append(TaxHuSecurity.sha3512(operation + data));
		}
		request.setHeader((BasicHeaderType) new BasicHeaderRequestAdapter<BasicHeaderType>(requestID, timestamp).convert());
		request.setUser((UserHeaderType) new UserHeaderRequestAdapter<UserHeaderType>(settings, requestID, operationHashes, timestamp).convert());
		return request;
	}

	/** The XML text of a JAXB root object (e.g. an invoice's data), UTF-8, formatted. */
	public static String getXML(Object object) throws JAXBException {
		Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
		StringWriter writer = new StringWriter();
		marshaller.marshal(object, writer);
		return writer.toString();
	}
}

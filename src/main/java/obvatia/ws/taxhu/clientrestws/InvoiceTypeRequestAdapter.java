/*
 * Copies one DTOManageInvoiceRequest into a new InvoiceData in a single convert call: header
 * fields first, then one line element per invoice line and one VAT summary per summary in the
 * lists' iteration order, then the totals. ManageInvoiceRequestAdapter calls it for each invoice,
 * marshals the result to XML and Base64-encodes that text into an operation.
 */
package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.ws.taxhu.types.InvoiceData;
import obvatia.ws.taxhu.types.InvoiceLineDataType;
import obvatia.ws.taxhu.types.VatRateSummaryType;

/**
 * Builds the invoice data of one invoice: the plant is the supplier (name = plant description,
 * tax number from the tax export settings), the invoice's customer, lines, VAT summary and
 * totals. Invoice type 2 (credit invoice) refers to its original invoice number.
 */
public class InvoiceTypeRequestAdapter<T extends DTOManageInvoiceRequest> implements ITaxHuAdapter {
	/**
	 * ManageInvoiceRequestAdapter also compares against this value to choose STORNO over CREATE.
	 */
	public static final int INVOICE_TYPE_CREDIT = 2;
	public static final String CATEGORY_NORMAL = "NORMAL";

	private final T invoice;
	private final PlantTaxExportSettings settings;
	private final Plant plant;

	public InvoiceTypeRequestAdapter(T invoice, PlantTaxExportSettings settings, Plant plant) {
		this.invoice = invoice;
		this.settings = settings;
		this.plant = plant;
	}

	@Override
	public Object convert() {
		InvoiceData data = new InvoiceData();
		data.setInvoiceNumber(String.valueOf(invoice.getInvoiceNumber()));
		data.setInvoiceCategory(CATEGORY_NORMAL);
		// Dates become Date.toString text, which is formatted in the JVM's default time zone
		// rather than as an ISO date; a null date stays null.
		data.setInvoiceIssueDate(text(invoice.getInvoiceDate()));
		data.setInvoiceDeliveryDate(text(invoice.getDeliveryDate()));
		data.setPaymentDate(text(invoice.getPaymentDate()));
		// For any other invoice type the original invoice number and modification index are never
		// set.
		if (invoice.getInvoiceType() == INVOICE_TYPE_CREDIT) {
			data.setOriginalInvoiceNumber(String.valueOf(invoice.getOriginalInvoiceNumber()));
			data.setModificationIndex(invoice.getModificationIndex());
		}
		data.setCurrencyCode(invoice.getCurrencyCode());
		data.setExchangeRate(invoice.getExchangeRate());
		data.setPaymentMethod(invoice.getPaymentMethod());
		// A null settings or plant leaves the supplier tax number or name null instead of
		// throwing.
		data.setSupplierTaxNumber(settings != null ? settings.getTaxNumber() : null);
		data.setSupplierName(plant != null ? plant.getDescription() : null);
		data.setCustomerName(invoice.getCustomerName());
		data.setCustomerTaxNumber(invoice.getCustomerTaxNumber());
		data.setCustomerCountryCode(invoice.getCustomerCountryCode());
		data.setCustomerPostalCode(invoice.getCustomerPostalCode());
		data.setCustomerCity(invoice.getCustomerCity());
		data.setCustomerStreet(invoice.getCustomerStreet());
		// An empty line list adds no line elements; the loop does not renumber lines, so each
		// keeps its own line number.
		for (DTOInvoiceLineRequest line : invoice.getInvoiceLines()) {
			InvoiceLineDataType lineData = new InvoiceLineDataType();
			lineData.setLineNumber(line.getLineNumber());
			lineData.setLineDescription(line.getDescription());
			lineData.setQuantity(line.getQuantity());
			lineData.setUnitOfMeasure(line.getUnitOfMeasure());
			lineData.setUnitPrice(line.getUnitPrice());
			lineData.setLineNetAmount(line.getNetAmount());
			lineData.setLineVatRate(line.getVatRate());
			lineData.setLineVatAmount(line.getVatAmount());
			lineData.setLineGrossAmount(line.getGrossAmount());
			data.getLine().add(lineData);
		}
		for (DTOInvoiceVATSummary vat : invoice.getVatSummaries()) {
			VatRateSummaryType summary = new VatRateSummaryType();
			summary.setVatRate(vat.getVatRate());
			summary.setVatRateNetAmount(vat.getNetAmount());
			summary.setVatRateVatAmount(vat.getVatAmount());
			summary.setVatRateGrossAmount(vat.getGrossAmount());
			data.getVatRateSummary().add(summary);
		}
		data.setInvoiceNetAmount(invoice.getTotalNetAmount());
		data.setInvoiceVatAmount(invoice.getTotalVatAmount());
		// The gross total is the pay-this amount as given, not a sum of the lines or VAT
		// summaries; nothing here checks that they agree.
		data.setInvoiceGrossAmount(invoice.getPayThisAmount());
		return data;
	}

	private static String text(java.util.Date date) {
		return date != null ? date.toString() : null;
	}
}

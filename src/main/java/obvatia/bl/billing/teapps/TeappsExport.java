/*
 * Exports invoices as one XML file each in the TEAPPSXML block format and records each exported
 * invoice's EDI state. exportToTeapps reloads and filters the headers, builds an INVOICECENTER
 * tree with getInvoiceCenter, marshals it with getXML and writes it to the configured directory,
 * then calls createOrUpdateEdiInfo. The tree is filled by the private set helpers, each creating
 * one section and attaching it to its parent. setContectFrame loads the invoice lines once and
 * passes the same list to setRows and setSummary, which split it by line type. initialize must run
 * before any export, since it reads the resource bundle and the settings that later steps rely on.
 */
package obvatia.bl.billing.teapps;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import teapps.ACCORDING;
import teapps.ADDRESS;
import teapps.ARTICLE;
import teapps.AmountVatOptional;
import teapps.AmountVatRequired;
import teapps.ArtCType;
import teapps.AuthorityType;
import teapps.BANKS;
import teapps.BLOCKRULES;
import teapps.CONTENTFRAME;
import teapps.CONTENTRECEIVER;
import teapps.CURRENCY;
import teapps.CUSTOMERINFORMATION;
import teapps.DATE;
import teapps.FtType;
import teapps.HEADER;
import teapps.INCType;
import teapps.INVOICE;
import teapps.INVOICECENTER;
import teapps.INVOICEDATE;
import teapps.INVOICES;
import teapps.INVOICETOTAL;
import teapps.ORDERINFORMATION;
import teapps.PAYEE;
import teapps.PRICEPERUNIT;
import teapps.PaymentType;
import teapps.QType;
import teapps.QUANTITY;
import teapps.RECEIVER;
import teapps.ROW;
import teapps.ROWS;
import teapps.ROWSTOTAL;
import teapps.ROWTOTAL;
import teapps.SUMMARY;
import teapps.TRANSPORTFRAME;
import teapps.VAT;
import teapps.VATAMOUNT;
import teapps.VATRATETOTAL;
import teapps.VATSUMMARY;
import teapps.VATTOTAL;
import teapps.VatType;

@Service
@Scope("prototype")
public class TeappsExport implements MethodObject {
	/**
	 * Messages for the progress listener, looked up by key in initialize.
	 */
	private ABSResourceBundle teappsRes;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;
	
	public static final String BLOCK_FORMAT = "TEAPPSXML";
	public static final String FORMAT_VERSION = "2.7";
	public static final String SALES_INVOICE = "00";
	public static final String CREDIT_INVOICE = "01";
	public static final String CONSOLIDATED_INVOICE = "02";	
	public static final String METHOD_OF_CHARGE_NORMAL = "00";
	public static final String METHOD_OF_CHARGE_DIRECT_PAYMENT = "01";
	private final static String UNDERSCORE = "_";
	/**
	 * Value of the EDIFAKTDIRECTORY setting; when it is null, exportToTeapps reports an error and
	 * writes nothing.
	 */
	private String exportDirName;
	/**
	 * Numeric EXPORTCHARSET setting, turned into the CHARACTERSET text of the block rules by
	 * ABSStringUtils.
	 */
	private int exportCharSet;
	/**
	 * Only the exact value "Y" makes setPayee and setReceiver output a second street line; any
	 * other value, including null, gives an empty one.
	 */
	private String displayStreet2;
	
	/**
	 * Runs once for each new instance, so with prototype scope each bean reads the settings
	 * current at its creation. The bundle locale takes its language from the session's current
	 * language, lowercased, and its country from the JVM default locale.
	 */
	@PostConstruct
	public void initialize() throws ServerArchipelException {
		teappsRes = ABSResourceBundle.getBundle(
				"TeappsExport_Res",
				new Locale(AppServer.getCurrentSession()
						.getCurrentLanguage().getCode().toLowerCase(), Locale
						.getDefault().getCountry()));
		exportDirName = AppServer.getStringSettingValue("EDIFAKTDIRECTORY");
		exportCharSet = AppServer.getIntSettingValue("EXPORTCHARSET");
		displayStreet2 = AppServer.getStringSettingValue("DISPLAYSTREET2");
	}

	/**
	 * Writes one file per qualifying invoice and reports progress, warnings and errors through the
	 * listener rather than throwing, except when the export directory cannot be created.
	 */
	public void exportToTeapps(ProxyCallbackProgressListener proxyProgressListener, List<InvoiceHeader> listIhId)
			throws ServerArchipelException {
		// Null and empty input are treated alike: a warning and no work.
		if (listIhId == null || listIhId.isEmpty()) {
			proxyProgressListener.setWarningMessage(teappsRes
					.getString("No_invoice_found_to"));
			return;
		}
		List<Long> invoiceIds = listIhId.stream().map(i -> i.getID()).collect(Collectors.toList());
		// Only the IDs of the passed headers are used; the list is replaced by freshly loaded
		// headers, so the callers' objects are never exported directly.
		listIhId = pdInvoiceHeader.loadInvoiceInfoForTeapps(invoiceIds);
		
		if(this.exportDirName == null) {
			proxyProgressListener.setErrorMessage(
					teappsRes.getString("sysSettingNotDefined"));
			return;
		}		
		File exportDirectory = new File(this.exportDirName);	
		// mkdirs runs only when the directory is absent, and a false result then means creation
		// failed, which aborts the whole run.
		if(!exportDirectory.exists() && !exportDirectory.mkdirs()) {
			throw new ServerArchipelException("Directory " + exportDirectory.getName() + " cannot be created!");
		}
		
		for(InvoiceHeader invoiceHeader : listIhId) {
			// Skip invoices without an invoice number
			if(invoiceHeader.getInvoiceNumber() <= 0) {
				continue;
			}
			// Only customers whose send-invoice-by value is 3 and whose EDI method is 6 are
			// exported; all others are skipped silently.
			if (invoiceHeader.getCustomer().getCustomerBillingInfo().getSendInvoiceBy() != 3 || 
					invoiceHeader.getCustomer().getEdiMethod() != 6) {
				continue;
			}
			// ILN Number should be filled for TEAPPS
			if(invoiceHeader.getInvoiceBusinessUnit().getILNNumber() == 0) {
				// Both ILN checks run before the skip, so an invoice lacking both numbers reports
				// two errors.
				proxyProgressListener.setErrorMessage(
						MessageFormat.format(teappsRes.getString("buILNNUmber"),
								invoiceHeader.getInvoiceBusinessUnit().getDescription()));
			}
			if(invoiceHeader.getBillToCustomer().getIlnNumber() == 0) {
				proxyProgressListener.setErrorMessage(MessageFormat.format(
							teappsRes.getString("custILDNumber"),
							invoiceHeader.getBillToCustomer().getNumber()));
			}
			if(invoiceHeader.getInvoiceBusinessUnit().getILNNumber() == 0
					|| invoiceHeader.getBillToCustomer().getIlnNumber() == 0) {
				continue;
			}
			// Name is the current date as yyyyMMdd, an underscore and the invoice number, so
			// exporting the same invoice twice on one day overwrites the earlier file.
			String exportFileName = 
					ABSDateUtils.formatCurrentDate("yyyyMMdd") + UNDERSCORE 
					+ invoiceHeader.getInvoiceNumber() + ".xml";
			proxyProgressListener.setMessage(
					MessageFormat.format(teappsRes
							.getString("exportingInvoiceToTeapps"),
							exportFileName));
			try {
				// The XML is always written as UTF-8 bytes, whatever the CHARACTERSET value in the
				// block rules says.
				Files.write(Paths.get(exportDirectory.getAbsolutePath(), exportFileName), 
						getXML(getInvoiceCenter(invoiceHeader)).getBytes(StandardCharsets.UTF_8));		
				// Runs only after the file write succeeded, so an invoice whose file failed keeps
				// its EDI state. It is called through self(this) rather than directly on this.
				self(this).createOrUpdateEdiInfo(invoiceHeader);
			} catch (Exception ex) {
				proxyProgressListener.setErrorMessage(MessageFormat
						.format(teappsRes.getString("error"),
								invoiceHeader.getInvoiceNumber()));
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}		
	}

		
	/**
	 * Each call is marked to run in a new transaction that commits, so one invoice's EDI record
	 * and status do not depend on the others in the batch.
	 */
	@AbsTransactional(doCommit=true, propagation = AbsPropagation.REQUIRES_NEW)
	public void createOrUpdateEdiInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The existence check tells createOrUpdateEDIInfo whether to insert or update the record.
		boolean existsEDIInfo = pdInvoiceHeader.existsEDIInfo(invoiceHeader);
		pdInvoiceHeader.createOrUpdateEDIInfo(invoiceHeader, existsEDIInfo);
		// Sets EDISTATUS on the invoice header row to 2.
		pdInvoiceHeader.updateColumn("INVOICEHEADER", "EDISTATUS" 
				, invoiceHeader.getID(), Integer.valueOf(2));		
	}
	
	public INVOICECENTER getInvoiceCenter(InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		INVOICECENTER invoiceCenter = new INVOICECENTER();
		// The transport frame comes first, then the single content frame holding the invoice.
		setTransformFrame(invoiceCenter);
		setContectFrame(invoiceCenter, invoiceHeader);
		return invoiceCenter;
	}

	/**
	 * Builds one content frame that holds exactly one invoice, with fixed code CF01 and empty
	 * service, block and timestamp values.
	 */
	private void setContectFrame(INVOICECENTER invoiceCenter,
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		CONTENTFRAME contentFrame = new CONTENTFRAME();
		contentFrame.setCFCODE("CF01");
		contentFrame.setNETSERVICEID("");
		contentFrame.setBLOCKID("");
		contentFrame.setTIMESTAMP("");
		setBlockRules(contentFrame);
		
		INVOICES invoices = new INVOICES();
		INVOICE invoice = new INVOICE();	
		
		// Loaded once here and shared, so setRows and setSummary see the same lines.
		List<InvoiceLine> invoiceLines = 
			pdInvoiceLine.getInvoiceLinesForTeapps(invoiceHeader.getID());
		
		setInvoiceHeader(invoice, invoiceHeader);
		setPayee(invoice, invoiceHeader);
		setReceiver(invoice, invoiceHeader);
		setRows(invoice, invoiceHeader, invoiceLines);
		setSummary(invoice, invoiceHeader, invoiceLines);
		
		invoices.getINVOICE().add(invoice);
		contentFrame.setINVOICES(invoices);
		invoiceCenter.getCONTENTFRAME().add(contentFrame);
	}
	
	/**
	 * Fills the summary from header totals, except the VAT rate total, which is summed from the
	 * invoice lines. All amounts carry sign "+" and use the currency's invoice amount decimals.
	 */
	private void setSummary(INVOICE invoice, InvoiceHeader invoiceHeader
			, List<InvoiceLine> invoiceLines) throws ServerArchipelException {
		SUMMARY summary = new SUMMARY();
		ROWSTOTAL rowsTotal = new ROWSTOTAL();
		
		int invoiceAmountDecimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		
		//Total amount excluding VAT
		AmountVatRequired amountExclVat = new AmountVatRequired();
		amountExclVat.setSIGN("+");
		amountExclVat.setVAT(VatType.EXCLUDED);
		amountExclVat.setContent(getFormattedPrice(invoiceHeader.getTotalAmountExclVAT(), invoiceAmountDecimals));
		rowsTotal.getAMOUNT().add(amountExclVat);
		summary.setROWSTOTAL(rowsTotal);	
		
		//Total amount including VAT
		INVOICETOTAL invoiceTotal = new INVOICETOTAL();
		AmountVatRequired amountInclVat = new AmountVatRequired();
		amountInclVat.setSIGN("+");
		amountInclVat.setVAT(VatType.INCLUDED);
		amountInclVat.setContent(getFormattedPrice(invoiceHeader.getPayThisAmount(), invoiceAmountDecimals));
		invoiceTotal.getAMOUNT().add(amountInclVat);
		summary.setINVOICETOTAL(invoiceTotal);		
		
		//VAT Summary
		InvoiceLineVarious invoiceLineVarious = pdInvoiceLine
				.getInvoiceLineVariousForTeapps(invoiceHeader.getID(), null);
		VATSUMMARY vatSummary = new VATSUMMARY();
		// The VAT summary rate is the fixed text "21", independent of the lines' tax groups.
		vatSummary.setRATE("21");
		ACCORDING according = new ACCORDING();
		AmountVatOptional vatAccordingAmount = new AmountVatOptional();
		vatAccordingAmount.setSIGN("+");
		vatAccordingAmount.setVAT(VatType.EXCLUDED);
		vatAccordingAmount.setContent(getFormattedPrice(invoiceLineVarious != null 
				? invoiceHeader.getTotalAmountExclVAT() : 0.0, invoiceAmountDecimals));
		according.setAMOUNT(vatAccordingAmount);
		vatSummary.setACCORDING(according);
		
		VATRATETOTAL vatRateTotal = new VATRATETOTAL();
		AmountVatOptional amountVatRateTotal = new AmountVatOptional();
		amountVatRateTotal.setSIGN("+");		
		amountVatRateTotal.setVAT(VatType.INCLUDED);
		// Sums the amounts of exactly those lines with type 18, which setRows leaves out of the
		// rows.
		double sumRateAmount = invoiceLines.stream()
				.filter(i -> i.getInvoiceLineType().getID() == 18L)
				.mapToDouble(i -> i.getAmount()).sum();
		amountVatRateTotal.setContent(getFormattedPrice(sumRateAmount, invoiceAmountDecimals));
		vatRateTotal.setAMOUNT(amountVatRateTotal);		
		vatSummary.setVATRATETOTAL(vatRateTotal);		
		vatSummary.setCURRENCYCODE(invoiceHeader.getCurrency().getCode());
		summary.getVATSUMMARY().add(vatSummary);			
		
		VATTOTAL vatTotal = new VATTOTAL();
		AmountVatOptional amountVatTotal = new AmountVatOptional();
		amountVatTotal.setSIGN("+");
		amountVatTotal.setVAT(VatType.INCLUDED);
		// VAT total is the amount to pay minus the total excluding VAT, e.g. 121.00 minus 100.00
		// gives 21.00.
		amountVatTotal.setContent(getFormattedPrice(
				subtractDoubles(invoiceHeader.getPayThisAmount(), invoiceHeader.getTotalAmountExclVAT())
				, invoiceAmountDecimals));
		vatTotal.setAMOUNT(amountVatTotal);
		summary.setVATTOTAL(vatTotal);		
		invoice.setSUMMARY(summary);
	}
	
	/**
	 * BigDecimal.valueOf uses the shortest decimal text of each double, so 0.3 minus 0.1 gives 0.2
	 * instead of the 0.19999999999999998 that plain double subtraction yields.
	 */
	private static double subtractDoubles(double first, double second) {
		 return BigDecimal.valueOf(first).subtract(BigDecimal.valueOf(second)).doubleValue();		
	}	

	/**
	 * Line order is kept as loaded; line numbers come from the lines themselves, not from their
	 * position here.
	 */
	private void setRows(INVOICE invoice, InvoiceHeader invoiceHeader,
			List<InvoiceLine> invoiceLines) throws ServerArchipelException {
		ROWS rows = new ROWS();
		for (InvoiceLine invoiceLine : invoiceLines) {
			// lines of type 18 go into the VAT summary instead of the rows
			if (invoiceLine.getInvoiceLineType().getID() == 18L) {
				continue;
			}
			// addRow reads the currency and header ID through invoiceLine.getInvoiceHeader(), so
			// the header must be set on each line first.
			invoiceLine.setInvoiceHeader(invoiceHeader);
			addRow(rows, invoiceLine);
		}
		invoice.setROWS(rows);
	}

	/**
	 * Builds one row per invoice line. It makes one tax lookup for each row, keyed by header ID
	 * and the line's tax group code.
	 */
	private void addRow(ROWS rows, InvoiceLine invoiceLine)
			throws ServerArchipelException {
		ROW row = new ROW();
		
		row.setROWNUMBER(String.valueOf(invoiceLine.getLineNumber()));
		
		ARTICLE article = new ARTICLE();
		ArtCType artCType = new ArtCType();
		artCType.setValue(invoiceLine.getCode());
		article.setARTICLEID(artCType);
		article.setARTICLENAME(invoiceLine.getDescription());
		
		row.setARTICLE(article);
				
		QUANTITY quantity = new QUANTITY();		
		QType qType = new QType();
		// String.valueOf gives Java's default text for the quantity, not a format with fixed
		// decimals.
		qType.setValue(String.valueOf(invoiceLine.getBilledQty()));
		quantity.getCHARGED().add(qType);
		row.setQUANTITY(quantity);
		
		// For lines of type 3 or 4 the unit is the WEIGHTUNIT setting of the plant of the
		// session's current business unit, not of the invoice's business unit.
		if(invoiceLine.getInvoiceLineType().getID() == 3L
				|| invoiceLine.getInvoiceLineType().getID() == 4L) {
			row.setUNIT(AppServer.getInstance().getStringSettingValue(
					AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "WEIGHTUNIT"));
		} else {
			// Other lines use the product's registration unit code when the line is a product line
			// with both product and unit set, otherwise "-".
			row.setUNIT((invoiceLine instanceof InvoiceLineProduct) 
					&& ((InvoiceLineProduct) invoiceLine).getProduct() != null &&
					((InvoiceLineProduct) invoiceLine).getProduct().getRegistrationUnit() != null
						? ((InvoiceLineProduct) invoiceLine).getProduct().getRegistrationUnit().getCode()
						: "-");
		}
		PRICEPERUNIT pricePerUnit = new PRICEPERUNIT();
		pricePerUnit.setPRUNIT(invoiceLine.getInvoiceHeader().getCurrency().getCode());
		AmountVatRequired amountPerUnit = new AmountVatRequired();
		// Sign and magnitude are split: a price of -12.5 with 2 decimals gives SIGN "-" and
		// content "12.50", because the minus is stripped from the formatted text.
		amountPerUnit.setSIGN(invoiceLine.getPrice() >= 0 ? "+" : "-");
		amountPerUnit.setVAT(VatType.EXCLUDED);
		// Unit price uses the currency's decimals, while the row total below uses its invoice
		// amount decimals, so the two may show different precision.
		amountPerUnit.setContent(getFormattedPrice(invoiceLine.getPrice()
				, invoiceLine.getInvoiceHeader().getCurrency().getDecimals())
				.replace("-", ""));
		pricePerUnit.getAMOUNT().add(amountPerUnit);
		row.setPRICEPERUNIT(pricePerUnit);
		
		int invoiceAmountDecimals = invoiceLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals();
		ROWTOTAL rowTotal = new ROWTOTAL();
		AmountVatRequired amountRowTotal = new AmountVatRequired();
		amountRowTotal.setSIGN(invoiceLine.getAmount() >= 0 ? "+" : "-");
		amountRowTotal.setVAT(VatType.EXCLUDED);
		amountRowTotal.setContent(getFormattedPrice(invoiceLine.getAmount(), invoiceAmountDecimals)
				.replace("-", ""));
		rowTotal.getAMOUNT().add(amountRowTotal);
		row.setROWTOTAL(rowTotal);
		
		VAT vat = new VAT();
		// The tax group code serves both as VAT type and as the key for the rate lookup.
		vat.setVATTYPE(invoiceLine.getTaxGroup().getCode());
		InvoiceLineVarious invoiceLineVarious = pdInvoiceLine
				.getInvoiceLineVariousForTeapps(invoiceLine.getInvoiceHeader().getID(), 
						invoiceLine.getTaxGroup().getCode());
		// With no matching various line the rate is "0.0"; otherwise it is the percentage in
		// String.valueOf form, e.g. 21.0 gives "21.0".
		vat.setRATE(String.valueOf(invoiceLineVarious != null ? invoiceLineVarious.getPercentage() : 0.0));
		VATAMOUNT vatAmount = new VATAMOUNT();
		AmountVatOptional amountVatOptional = new AmountVatOptional();
		amountVatOptional.setSIGN("+");
		amountVatOptional.setVAT(VatType.INCLUDED);		
		// VAT amount is line amount times percentage divided by 100: 200.00 at 21 gives 42.00;
		// with no various line it is zero.
		amountVatOptional.setContent(getFormattedPrice
				(invoiceLineVarious != null 
				 ? divideDoubles(multiplyDoubles(invoiceLine.getAmount(), 
					invoiceLineVarious.getPercentage()), 100.0)
				 : 0.0
				, invoiceAmountDecimals));
		vatAmount.getAMOUNT().add(amountVatOptional);
		vat.setVATAMOUNT(vatAmount);
		row.setVAT(vat);
		
		
		rows.getROW().add(row);		
	}
	
	private static double multiplyDoubles(double first, double second) {
		return BigDecimal.valueOf(first).multiply(BigDecimal.valueOf(second)).doubleValue();
	}

	/**
	 * BigDecimal.divide without a MathContext throws ArithmeticException when the quotient has no
	 * finite decimal form; dividing by 100, the only divisor used here, always terminates.
	 */
	private static double divideDoubles(double first, double second) {
		 return BigDecimal.valueOf(first).divide(BigDecimal.valueOf(second)).doubleValue();		
	}
	
	/**
	 * Names the bill-to customer, but the VAT number is the delivery customer's VAT number stored
	 * on the header and the address is taken from the header's own fields.
	 */
	private void setReceiver(INVOICE invoice, InvoiceHeader invoiceHeader) {
		RECEIVER receiver = new RECEIVER();
		CUSTOMERINFORMATION customerInfo = new CUSTOMERINFORMATION();
		customerInfo.getCUSTOMERNAME().add(invoiceHeader.getBillToCustomer().getName());
		customerInfo.setCUSTOMERID(String.valueOf(invoiceHeader.getBillToCustomer().getNumber()));
		customerInfo.setVATNUMBER(invoiceHeader.getDeltoCustVATNumber());
		customerInfo.setLANGUAGECODE(
				invoiceHeader.getBillToCustomer().getLanguage().getCode());
		ADDRESS address = new ADDRESS();
		address.setSTREETADDRESS1(invoiceHeader.getStreet1());
		if ("Y".equals(displayStreet2)) {
			address.setSTREETADDRESS2(invoiceHeader.getStreet2());
		} else {
			address.setSTREETADDRESS2("");
		}
		address.setPOSTALCODE(invoiceHeader.getZipCode());
		address.setPOSTOFFICE(invoiceHeader.getCity());
		address.setCOUNTRYCODE(
				invoiceHeader.getBillToCustomer().getCountry().getCode());
		customerInfo.setADDRESS(address);
		AuthorityType authorityType = new AuthorityType();
		// The requisition number serves twice, as party identification and as the receiver's net
		// service ID.
		authorityType.setContent(invoiceHeader.getRequisitionNumber());
		customerInfo.getPARTYIDENTIFICATIONID().add(authorityType);
		receiver.setCUSTOMERINFORMATION(customerInfo);
		receiver.setNETSERVICEID(invoiceHeader.getRequisitionNumber());
		invoice.setRECEIVER(receiver);
	}

	/**
	 * Describes the seller from the invoice business unit's plant: its description as name, and
	 * its address and country.
	 */
	private void setPayee(INVOICE invoice, InvoiceHeader invoiceHeader) {
		PAYEE payee = new PAYEE();
		CUSTOMERINFORMATION customerInfo = new CUSTOMERINFORMATION();
		customerInfo.getCUSTOMERNAME()
		.add(invoiceHeader.getInvoiceBusinessUnit().getPlant().getDescription());
		customerInfo.setVATNUMBER(invoiceHeader.getInvoiceBusinessUnit().getVatNumber());
		ADDRESS address = new ADDRESS();
		address.setSTREETADDRESS1(invoiceHeader.getInvoiceBusinessUnit()
				.getPlant().getAddress().getStreet());
		if ("Y".equals(displayStreet2)) {
			address.setSTREETADDRESS2(invoiceHeader.getInvoiceBusinessUnit()
					.getPlant().getAddress().getStreet2());
		} else {
			address.setSTREETADDRESS2("");
		}
		address.setPOSTALCODE(invoiceHeader.getInvoiceBusinessUnit()
				.getPlant().getAddress().getZipCode());
		address.setPOSTOFFICE(invoiceHeader.getInvoiceBusinessUnit()
				.getPlant().getAddress().getCity());
		address.setCOUNTRYCODE(invoiceHeader.getInvoiceBusinessUnit()
				.getPlant().getCountry().getCode());
		customerInfo.setADDRESS(address);
		payee.setCUSTOMERINFORMATION(customerInfo);
		BANKS banks = new BANKS();
		// One empty BANKS element is added, so no bank details are sent.
		payee.getBANKS().add(banks);
		// The business unit's VAT number doubles as the payee's net service ID.
		payee.setNETSERVICEID(invoiceHeader.getInvoiceBusinessUnit().getVatNumber());
		invoice.setPAYEE(payee);
	}

	private void setInvoiceHeader(INVOICE invoice, InvoiceHeader invoiceHeader) {
		HEADER header = new HEADER();
		header.setINVOICEID(String.valueOf(invoiceHeader.getInvoiceNumber()));		
		INCType invoiceType = new INCType();
		// Type is "02" for an invoice with a parent header and "00" otherwise, but any total
		// excluding VAT of zero or less overrides both with "01"; a zero total thus counts as a
		// credit invoice.
		String teappsInvoiceType = invoiceHeader.getParentInvoiceHeaderID() > 0 ? CONSOLIDATED_INVOICE : SALES_INVOICE;
		invoiceType.setValue(invoiceHeader.getTotalAmountExclVAT() > 0 ? teappsInvoiceType : CREDIT_INVOICE);
		header.setINVOICETYPE(invoiceType);		
		// Invoice frequency number 0 selects direct payment "01"; any other number gives normal
		// "00".
		header.setMETHODOFCHARGE(invoiceHeader.getInvoiceFrequency()
				.getInvoiceFrequencyNumber() == 0 ? METHOD_OF_CHARGE_DIRECT_PAYMENT : METHOD_OF_CHARGE_NORMAL);
		DATE invoiceDate = new DATE();
		// Day and month are zero-padded to two digits, but century and the year within the century
		// are not, so a year ending in 05 gives "5".
		invoiceDate.setDAY(String.format("%02d", ABSDateUtils.getDayOfMonth(invoiceHeader.getInvoiceDate())));
		invoiceDate.setMONTH(String.format("%02d", ABSDateUtils.getMonthNumber(invoiceHeader.getInvoiceDate())));
		invoiceDate.setCENTURY(String.valueOf(
				ABSDateUtils.getYearNumber(invoiceHeader.getInvoiceDate()) / 100));
		invoiceDate.setDECADEANDYEAR(String.valueOf(
				ABSDateUtils.getYearNumber(invoiceHeader.getInvoiceDate()) % 100));
		INVOICEDATE invoiceDateWrapper = new INVOICEDATE();		
		invoiceDateWrapper.setDATE(invoiceDate);		
		header.setINVOICEDATE(invoiceDateWrapper);
		PaymentType paymentType = new PaymentType();
		paymentType.setContent(invoiceHeader.getPaymentTermsDescription());
		header.setTERMSOFPAYMENT(paymentType);
		CURRENCY currency = new CURRENCY();
		currency.setCODE(invoiceHeader.getCurrency().getCode());
		header.setCURRENCY(currency);
		ORDERINFORMATION orderInformation = new ORDERINFORMATION();
		// The order type is always "VN", paired with the header's purchase order.
		orderInformation.setORDERTYPE("VN");
		orderInformation.setORDERNUMBER(invoiceHeader.getPurchaseOrder());
		header.getORDERINFORMATION().add(orderInformation);
		FtType freeText = new FtType();
		freeText.setValue(invoiceHeader.getInvoiceComments());
		header.getFREETEXT().add(freeText);
		invoice.setHEADER(header);		
	}

	private void setBlockRules(CONTENTFRAME contentFrame) {
		BLOCKRULES blockRules = new BLOCKRULES();
		blockRules.setTRANSACTIONTYPE("00");
		blockRules.setBLOCKACTION("00");
		blockRules.setBLOCKFORMAT(BLOCK_FORMAT);
		blockRules.setFORMATVERSION(FORMAT_VERSION);
		// Only the character set is configurable here; transaction type and block action are fixed
		// at "00".
		blockRules.setCHARACTERSET(ABSStringUtils.getCharsetForSystemSetting(exportCharSet));
		contentFrame.setBLOCKRULES(blockRules);
	}

	/**
	 * Fills the transport frame with fixed codes and empty placeholders, and one content receiver
	 * with a single empty content reference.
	 */
	private void setTransformFrame(INVOICECENTER invoiceCenter) {
		TRANSPORTFRAME transportFrame = new TRANSPORTFRAME();
		transportFrame.setTFCODE("TF01");
		transportFrame.setTIMESTAMP("");
		transportFrame.setBATCHID("");
		transportFrame.setSENDER("");
		transportFrame.setFBREQUEST("0");
		CONTENTRECEIVER contentReceiver = new CONTENTRECEIVER();
		contentReceiver.setRECEIVERREF("");
		contentReceiver.getCONTENTREF().add("");
		transportFrame.getCONTENTRECEIVER().add(contentReceiver);
		invoiceCenter.setTRANSPORTFRAME(transportFrame);
	}

	/**
	 * A new JAXBContext is created for every call from the runtime class of the argument, and
	 * output is indented.
	 */
	private String getXML(Object objectToMarshal) throws JAXBException {
		JAXBContext jContext = JAXBContext.newInstance(objectToMarshal
				.getClass());
		Marshaller marshaller = jContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		StringWriter stringWriter = new StringWriter();		
		marshaller.marshal(objectToMarshal, stringWriter);
		return stringWriter.getBuffer().toString();
	}

	/**
	 * NumberFormat uses the JVM default locale, so its decimal comma, if any, is replaced with a
	 * dot: 1234.5 at 2 decimals gives "1234,50" in such a locale and "1234.50" here. Grouping is
	 * off so no thousands separator appears, and the value is rounded by ABSNumberUtils first.
	 */
	private String getFormattedPrice(double price, int decimals) {
		NumberFormat nf = NumberFormat.getInstance();
		
		nf.setMaximumFractionDigits(decimals);
		nf.setMinimumFractionDigits(decimals);
		nf.setGroupingUsed(false);
		return nf.format(ABSNumberUtils.round(price, decimals)).replace(',', '.');
	}
}

/*
 * Converts a credit-card transaction into a USAePay customer transaction request.
 * Transaction-level details come from the transaction's AR transaction and invoice header. Line
 * items come from the invoice lines, or from a single statement line built from the AR transaction
 * when there is no invoice. The constructor sets the command, client IP, software label and
 * duplicate flag once. convert then writes details and line items onto that same request object
 * and returns it. Every detail and line item starts from default values (zeros, empty strings or
 * nulls), which the real values then overwrite.
 */
package obvatia.ws.usaepay;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.StatementLine;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

import com.usaepay.api.jaxws.CustomerTransactionRequest;
import com.usaepay.api.jaxws.LineItem;
import com.usaepay.api.jaxws.LineItemArray;
import com.usaepay.api.jaxws.TransactionDetail;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class UsaEPayRequestAdapter<T extends CreditCardTransaction> implements IUsaEPayAdapter{
	/**
	 * The transaction being converted; when it is null, convert returns null and leaves the
	 * request with only its basic info.
	 */
	T request;
	CustomerTransactionRequest custTransReq;
	public static final String COMMAND_SALE = "sale";
	
	public UsaEPayRequestAdapter(T request, String command, String clientIP, String version){
		this.request = request;
		custTransReq = new CustomerTransactionRequest();
		fillBasicInfo(command, clientIP, version);
	}
	
	/**
	 * Reads the WEIGHTUNIT setting for the plant of the current session's business unit. A
	 * ServerArchipelException yields an empty string, so line conversion does not fail on this
	 * lookup.
	 */
	private String getWUSS(){
		String sysSettingWeighingUnit;
		try {
			sysSettingWeighingUnit = AppServer.getInstance().getStringSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "WEIGHTUNIT");
		} catch (ServerArchipelException e) {
			sysSettingWeighingUnit = "";
		}
		return sysSettingWeighingUnit;
	}
	
	/**
	 * The return type is inferred from the caller's assignment, but the object returned is always
	 * custTransReq, so only a CustomerTransactionRequest target works.
	 */
	public <T> T convert(){
		if (request == null){
			return null;
		}
		custTransReq.setDetails(createDetails());
		// Starts as an empty mutable list so the no-invoice branch can add its statement line; the
		// invoice branch replaces it with the header's own lines.
		List lines = new ArrayList<>();
		int type;
		if (request.getInvoiceHeader() != null) {
			lines = request.getInvoiceHeader().getInvoiceLines();
			type = request.getInvoiceHeader().getDocumentType();
		} else {
			// without an invoice the AR transaction is sent as a single statement line
			StatementLine sl = new StatementLine();
			sl.setARTransaction(request.getArtransaction());
			// With no AR transaction, the statement line gets an empty reference and amount 0.
			sl.setTransactionReference(request.getArtransaction()!= null ? request.getArtransaction().getRemitIdentification() : "");
			sl.setAmount(request.getArtransaction() != null ? request.getArtransaction().getAmount() : 0);
			lines.add(sl);
			// Type 2 makes filterList pass the single statement line through unchanged.
			type = 2;
		}
		custTransReq.setLineItems(createLines(filterList(type, lines)));
		return (T)(this.custTransReq);
	}

	/**
	 * For document type 1, only lines that pass the predicate are kept; every other type is
	 * returned as given. The predicate treats each element as an InvoiceLine, so a type-1 list
	 * must hold only invoice lines.
	 */
	private List<? extends PersistentObject> filterList(int documentType, List lines) {
		// only document type 1 gets its lines filtered
		if (documentType != 1) {
			return lines;
		}
		return (List<InvoiceLine>)lines.stream()
				.filter(getPredicateToMatchNonTaxAndExtendedLines())
				.collect(Collectors.toList());
	}

	/**
	 * Keeps a line only when its type is not 18 and isExtend() is true. For example, an extended
	 * type-18 line is dropped, and so is a non-extended type-5 line.
	 */
	private Predicate<InvoiceLine> getPredicateToMatchNonTaxAndExtendedLines() {
		// line type 18 is the tax line
		Predicate<InvoiceLine> isNotTaxAndNotExtended = e -> e.getInvoiceLineType().getType() != 18 && e.isExtend();

		return isNotTaxAndNotExtended;
	}

	private void fillBasicInfo(String command, String clientIP, String version) {
		custTransReq.setClientIP(clientIP);
		// A null version gives the label "ABS " with nothing after it.
		custTransReq.setSoftware("ABS " + (version != null ? version : ""));
		custTransReq.setCommand(command);
		custTransReq.setIgnoreDuplicate(true);
	}

	/**
	 * A null list gives null line items and null entries are skipped. An entry that is neither an
	 * InvoiceLine nor a StatementLine still adds an item that holds only defaults.
	 */
	private LineItemArray createLines(List<? extends PersistentObject> lines){
		if (lines == null){
			return null; 
		}
		LineItemArray itemArray = new LineItemArray();
		for (PersistentObject il : lines){
			if (il == null){
				continue;
			}
			LineItem item1 = new LineItem();
			
			// Defaults go first so that any field the specific filler leaves unset is sent as an
			// empty string or false.
			fillLineDefaults(item1);
			if (il instanceof InvoiceLine){
				createInvoiceLine((InvoiceLine)il, item1);
			} else if (il instanceof StatementLine){
				createStatementLine((StatementLine)il, item1);
			}
			itemArray.getItem().add(item1);
		}
		
		return itemArray;
	}

	/**
	 * Quantity is always 1 and unit price is the line amount. A null reference becomes the text
	 * "null" through String.valueOf. The description is the delivery customer's name when present,
	 * otherwise the bill-to name, otherwise empty; without an AR transaction it keeps the default
	 * "".
	 */
	private void createStatementLine(StatementLine il, LineItem item1) {
		item1.setQty(String.valueOf(1)); //cash receipt to cash receipt line
		item1.setProductName(String.valueOf(il.getTransactionReference()));
		item1.setUnitPrice(String.valueOf(il.getAmount()));
		if(il.getARTransaction() != null) {
			CustomerLink delToCustomerLink = il.getARTransaction().getDelToCustomerLink();
			CustomerLink billToCustomerLink = il.getARTransaction().getBillToCustomerLinK();
			String description = "";
			if(delToCustomerLink != null && delToCustomerLink.getName() != null) {
				description = delToCustomerLink.getName();
			}
			else if(billToCustomerLink != null) {
				description = billToCustomerLink.getName();
			}
			item1.setDescription(description);
		}
	}

	/**
	 * Price, billed quantity and discount percentage are sent as text through String.valueOf. The
	 * line is taxable whenever it has a tax group.
	 */
	private void createInvoiceLine(InvoiceLine il, LineItem item1) {

		item1.setProductName(il.getCode());
		item1.setDescription(il.getDescription());
		item1.setUnitPrice(String.valueOf(il.getPrice()));
		item1.setQty(String.valueOf(il.getBilledQty()));
		item1.setTaxable(il.getTaxGroup() != null);
		// the weight unit applies only to line types 3 and 4
		item1.setUnitOfMeasure(il.getInvoiceLineType().getID() == 3L || il.getInvoiceLineType().getID() == 4L ? getWUSS()  : "");
		item1.setDiscountRate(String.valueOf(il.getDiscountPercentage()));
	}
	
	/**
	 * The amounts come from the AR transaction, and the subtotal is the total applied amount minus
	 * tax, e.g. applied 110 and tax 10 give 100. The invoice number fills the invoice, the order
	 * ID and the description. The currency is sent as its ISO 4217 numeric code, e.g. USD gives
	 * 840, and Currency.getInstance throws on an unknown code.
	 */
	private TransactionDetail createDetails(){
		TransactionDetail details  = new TransactionDetail();
		fillDetailsDefaults(details);
		
		if (request.getArtransaction() != null){
			details.setAmount(request.getArtransaction().getAmount());
			details.setTax(request.getArtransaction().getTaxAmount());
			details.setDiscount(request.getArtransaction().getDiscount());
			// Reads the tax set two lines above, so the tax must be set before the subtotal.
			details.setSubtotal(request.getArtransaction().getTotalAppliedAmount() - details.getTax());
		}
		
		if (request.getInvoiceHeader() != null){
			details.setInvoice(String.valueOf(request.getInvoiceHeader().getInvoiceNumber()));
			// nonTax is the inverse of the header's taxable flag.
			details.setNonTax(!request.getInvoiceHeader().isTaxable());
			if (request.getInvoiceHeader().getCurrency() !=null){
				details.setCurrency(String.valueOf(Currency.getInstance(request.getInvoiceHeader().getCurrency().getCode()).getNumericCode()));
			}
			details.setShipFromZip(request.getInvoiceHeader().getZipCode());
			details.setPONum(request.getInvoiceHeader().getPurchaseOrder());
			details.setOrderID(String.valueOf(request.getInvoiceHeader().getInvoiceNumber()));
			details.setDescription(String.valueOf(request.getInvoiceHeader().getInvoiceNumber()));
			details.setComments(request.getInvoiceHeader().getInvoiceComments());
		}
		
		return details;
	}

	/**
	 * Zeroes every amount and clears the text fields. Fields with no source value are sent with
	 * these values, and the null ones are left null unless an invoice header is present.
	 */
	private void fillDetailsDefaults(TransactionDetail details) {
		details.setDuty(0d);
		details.setShipping(0d);
		details.setTip(0d);
		
		details.setSessionID("");
		details.setClerk("");
		details.setTerminal("");
		details.setTable("");
		details.setAllowPartialAuth(false);
		details.setAmount(0d);
		details.setTax(0d);
		details.setDiscount(0d);
		details.setSubtotal(0d);
		details.setInvoice(null);
		details.setNonTax(false);
		details.setCurrency(null);
		details.setShipFromZip(null);
		details.setPONum(null);
		details.setOrderID(null);
		details.setDescription("");
		details.setComments("");
	}
	
	/**
	 * Every field that a line filler may leave unset starts as an empty string, and taxable starts
	 * as false.
	 */
	private void fillLineDefaults(LineItem item1) {
		item1.setProductRefNum("");
		item1.setSKU("");
		item1.setProductName("");
		item1.setDescription("");
		item1.setUnitPrice("");
		item1.setQty("");
		item1.setTaxable(false);
		
		item1.setCommodityCode("");
		item1.setDiscountAmount("");
		item1.setTaxAmount("");
		item1.setTaxRate("");
		item1.setUnitOfMeasure("");
		item1.setDiscountRate("");
	}
}

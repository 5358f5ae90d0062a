/*
 * Builds an invoice's acceptgiro reference and code line from its debtor's bank data, debtor and
 * invoice numbers, amount to pay and date, in one of five layouts picked by an integer format
 * setting. The header-based overloads feed one another down to the core builder, which returns the
 * reference and code line in a two-element list; the header version then stores them on the
 * invoice header and can persist them. The core builder relies on three private check-digit
 * routines and a digits-only test. For batch runs, loadDefaultsOnce caches the format, the module
 * flag and the plant currency, which the six-argument long-based overload reads on later calls.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point its own instance, so the cached default bank, module
 * flag and loaded defaults are held per instance rather than shared across callers.
 */
@Service
@Scope("prototype")
public class AcceptGiroReferenceProcedures implements MethodObject{
	
	private static final String SP = " ";
	
	/**
	 * Assigned once when the object is built, so every later call that reads the current business
	 * unit sees the session that was current at construction, not at call time.
	 */
	private Session session = AppServer.getCurrentSession();
	
	/**
	 * All database reads and the final write of the acceptgiro fields go through these data-access
	 * objects; none of them is assigned in this class.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDBankInstitution pdBankInstitution;
	private IPDPlant pdPlant;
	private IPDCountry pdCountry;
	
	/**
	 * Lazily filled by getDefaultBankInstitution; stays null, and the query is repeated on each
	 * call, as long as no default bank is found.
	 */
	private BankInstitution defaultBankInstitution = null;
	/**
	 * Passed to the invoice-header write. Only the session-based overload and loadDefaultsOnce set
	 * it, so a header overload called before either of them passes the stale or default false
	 * value.
	 */
	private boolean hasEXTINVOICESTRALFORS = false;
	/**
	 * Zero until loadDefaultsOnce runs. Zero matches no layout in the core switch, so the
	 * long-based overload then returns two empty strings.
	 */
	private int defaultAcceptGiroFormat;
	/**
	 * Also filled only by loadDefaultsOnce. Formats 1, 2 and 5 call getID on it, so it must be
	 * loaded before those formats are used.
	 */
	private Currency defaultPlantCurrency;

	public AcceptGiroReferenceProcedures() {	}
	
	/**
	 * Returns the first bank institution flagged as default laundry bank, caching it in the field
	 * after the first successful lookup.
	 */
	private BankInstitution getDefaultBankInstitution() throws ServerArchipelException{
		if (defaultBankInstitution == null){			
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("defaultLaundryBank", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
			ArrayList<BankInstitution> bankInstitutions = pdBankInstitution.getCollection(sc);
			// If several banks carry the flag, whichever the collection returns first wins.
			if (bankInstitutions != null && !bankInstitutions.isEmpty()){
				defaultBankInstitution = bankInstitutions.get(0);
			}
		}
		return defaultBankInstitution;
	}

	/**
	 * Entry point for interactive use. It derives the plant currency and module flag from the
	 * current session's plant, reads the format setting, then delegates with no log file, which
	 * means updateDatabase is true.
	 */
	public void fillAcceptGiroFields(ABSResourceBundle res, ProxyCallbackProgressListener proxyPL, 
			InvoiceHeader invoiceHeader) throws ServerArchipelException{
		
		pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
		Country plantCountry = session.getCurrentBusinessUnit().getPlant().getCountry();
		pdCountry.loadInfo(plantCountry);
		Currency plantCurrency = plantCountry.getDefaultCurrency();
		
		// Refreshes the shared flag that the database write later reads.
		hasEXTINVOICESTRALFORS =  AppServer.getInstance().hasModule(ABSModules.EXTINVOICESTRALFORS);
		
		int acceptGiroFormat = 0;
		// If the setting cannot be read, the format falls back to 0 and a message goes to the
		// progress listener; with format 0 no layout matches, so empty strings are written to the
		// header.
		try{
			acceptGiroFormat = AppServer.getInstance().getIntSettingValue(
					session.getCurrentBusinessUnit().getPlant(), 
					"ACCEPTGIROFORMAT");
		}catch(Exception e){
			acceptGiroFormat = 0;
			proxyPL.setMessage(res.getString("msgError_getting_ACCEPTGIROFORMAT"));
		}
		
		try{
			// An IOException from this chain is passed to the server exception handler instead of
			// being thrown, so the caller only sees ServerArchipelException.
			fillAcceptGiroFields(res, invoiceHeader, acceptGiroFormat, proxyPL, null, plantCurrency);
		}catch(IOException ioe){
			ExceptionHandlerServer.handle(ioe);
		}		
	}
	
	/**
	 * Scheduled-process variant that has no progress listener; messages go only to the log file.
	 */
	public void fillAcceptGiroFields(ABSResourceBundle res, InvoiceHeader invoiceHeader, 
			int acceptGiroFormat, ScheduledProcessLogFile logProcessing, Currency plantCurrency) 
			throws ServerArchipelException, IOException {
		fillAcceptGiroFields(res, invoiceHeader, acceptGiroFormat, null, logProcessing, plantCurrency);
	}

	/**
	 * Defaults updateDatabase to true, so the computed fields are also written.
	 */
	public void fillAcceptGiroFields(ABSResourceBundle res, InvoiceHeader invoiceHeader, 
			int acceptGiroFormat, ProxyCallbackProgressListener proxyPL, 
			ScheduledProcessLogFile logProcessing, Currency plantCurrency) 
			throws ServerArchipelException, IOException {
		fillAcceptGiroFields(res, invoiceHeader, acceptGiroFormat, proxyPL, logProcessing, plantCurrency, true);
	}
	
	/**
	 * 
	 * Set updateDatabase = false to only fill the acceptgiro fields on the invoice header without storing them
	 * 
	 */
	public void fillAcceptGiroFields(ABSResourceBundle res, InvoiceHeader invoiceHeader, 
			int acceptGiroFormat, ProxyCallbackProgressListener proxyPL, 
			ScheduledProcessLogFile logProcessing, Currency plantCurrency, boolean updateDatabase) throws ServerArchipelException, IOException {
		
		// Pulls every input the core builder needs from the header; a header without debtor or
		// currency fails here before any bank lookup runs.
		ArrayList result = fillAcceptGiroFields(res, acceptGiroFormat,
			proxyPL, logProcessing, plantCurrency,
			invoiceHeader.getDebtor().getID(), invoiceHeader.getPayThisAmount(),
			invoiceHeader.getDebtor().getNumber(), invoiceHeader.getInvoiceNumber(),
			invoiceHeader.getCurrency().getID(), invoiceHeader.getInvoiceDate());
		
		/*ArrayList.get(0) = the acceptGiroReference */
		/*ArrayList.get(1) = the acceptGiroCodeLine */
		
		String acceptGiroReference = "";
		String acceptGiroCodeLine = "";
		
		// The core builder always returns two entries, so this guard only guards against a null or
		// differently shaped result.
		if (result != null && result.size() == 2){
			acceptGiroReference = (String)result.get(0);
			acceptGiroCodeLine = (String)result.get(1);
		}
		
		// For formats 3 and 4 the reference entry is null, so a null reference is set on the
		// header.
		invoiceHeader.setAcceptGiroReference(acceptGiroReference);
		invoiceHeader.setAcceptGiroCodeLine(acceptGiroCodeLine);
		if (updateDatabase){
			// The write happens only after both fields are set on the header, so the stored values
			// match what the caller sees on the object.
			pdInvoiceHeader.fillInvoiceExtraInfoForAcceptGiro(invoiceHeader, hasEXTINVOICESTRALFORS);
		}
	}
	
	/** 
	 * This method calculates the check digit of an account number or giro-number. 
	 * Only the digits of the input are taken into account. 
	 */
	private static char getCheckDigit(String inputString)
	{
		// Null or empty input yields a space character rather than a digit, and callers append it
		// as is.
		if (inputString == null || inputString.length() == 0)
			return ' ';
		
		String processedString = "";
		StringBuilder builder = new StringBuilder();
		ABSStringUtils.concatenateStringsToStringBuilder(builder, processedString);
		// Every non-digit character is dropped, so dashes, spaces or a sign do not change the
		// result; a reference with letters still gets a digit computed over its remaining digits.
		for (int k = 0; k < inputString.length(); k++){
			char ch = inputString.charAt(k);
			if (ch>='0' && ch<='9'){
				ABSStringUtils.concatenateStringsToStringBuilder(builder, String.valueOf(ch));
			}
		}
		processedString = builder.toString();
		// Input that had no digits at all also yields a space.
		if (processedString == null || processedString.length() == 0)
			return ' ';
	
		// Create search array
		ArrayList zoekTabel = new ArrayList(10);
		// Each row holds exactly eleven digit characters, so any value read from columns 0 to 9 is
		// a valid row index 0 to 9, and column 10 always exists for the final read.
		zoekTabel.add("09468271350"); 
		zoekTabel.add("94682713509"); 
		zoekTabel.add("46827135098"); 
		zoekTabel.add("68271350947"); 
		zoekTabel.add("82713509466"); 
		zoekTabel.add("27135094685"); 
		zoekTabel.add("71350946824"); 
		zoekTabel.add("13509468273"); 
		zoekTabel.add("35094682712"); 
		zoekTabel.add("50946827131"); 
		
		// Loop through all digits of the input
		// for each digit: take the current row of the zoekTabel array
		// and read the new row from the column given by the digit.
		// The loop then continues with the new row for the next digit.
		int row = 0;
		int kol = 0;
		String digitString = "";

		// The walk starts at row 0. Each digit, converted by subtracting the code of '0', selects
		// a column in the current row, and the digit found there becomes the next row, so the
		// result depends on both the digits and their order.
		for (int i = 0; i < processedString.length(); i++)
		{
			kol = processedString.charAt(i)-48;
			digitString = (String)zoekTabel.get(row);
			row = digitString.charAt(kol)-48;
		}
		
		// Take the final row of the calculation table
		digitString = (String)zoekTabel.get(row);
		
		// When the row is determined, take the 11th digit from the row and return this digit.
		// The 11th digit is the check digit. 
		char checkDigit = digitString.charAt(10);
		return checkDigit;
	}

	/**
	 * Core builder with no instance state beyond the data-access objects and the default-bank
	 * cache. It resolves the laundry bank, derives the common pieces, then assembles the layout
	 * chosen by acceptGiroFormat. It returns a list holding the reference at index 0 and the code
	 * line at index 1. Problems found along the way are reported through addToLog but never stop
	 * the build.
	 */
	public ArrayList fillAcceptGiroFields(ABSResourceBundle res, int acceptGiroFormat, ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing, Currency plantCurrency, 
			long debtorID, double invoicePayThisAmount,
			long debtorNumber, long invoiceNumber, long invoiceCurrencyID, Date invoiceDate) throws ServerArchipelException {
		
		String acceptGiroReference = "";
		String acceptGiroCodeLine = "";
		String msg = null;
		
		//search for the laundry bank
		long bankID = pdBankInstitution.getDebtorLaundryBankInstitution(debtorID);
		BankInstitution lndryBank = null;
		if (bankID > 0){
			lndryBank = new BankInstitution(bankID);
			pdBankInstitution.loadInfo(lndryBank);
		}
		
		//search for the DEFAULT laundry bank
		if ((lndryBank == null || !lndryBank.isLaundryBank()) 
				&& (acceptGiroFormat == 3 || acceptGiroFormat == 4)){
			lndryBank = getDefaultBankInstitution();
		}
		
		// The message is reported only when a resource bundle is given, which the long-based
		// overload never supplies.
		if (lndryBank == null){
			if (res != null) {
				msg = res.getString("msgLaundryBank");
				addToLog(logProcessing, proxyPL, msg);
			}
		}
		
		String lndryBnkInternalIDCode = "";
		String lndryBankAccount = "";
		
		// Missing bank data is replaced by zeros of the width each layout later expects: seven for
		// format 5, six otherwise, and eight for the account.
		if (lndryBank == null){
			if (acceptGiroFormat == 5){
				lndryBnkInternalIDCode = "0000000";
			}else{
				lndryBnkInternalIDCode = "000000";
			}			
			lndryBankAccount = "00000000";
		}else{
			lndryBnkInternalIDCode = lndryBank.getInternalIdCode();
			// A bank without an account still gets the eight-zero account used by format 3.
			if (lndryBank.getLaundryBankAccount() != null){
				lndryBankAccount = lndryBank.getLaundryBankAccount();
			}else
				lndryBankAccount = "00000000";
		}
		
		//general processing
		String lndryBnkInternalIDCode6 = lndryBnkInternalIDCode;
		// Keeps the first six characters and left-pads with zeros, e.g. "12345" becomes "012345"
		// and "12345678" becomes "123456"; the seven-character version below works the same way
		// for format 5.
		if (lndryBnkInternalIDCode6.length() > 6){
			lndryBnkInternalIDCode6 = lndryBnkInternalIDCode6.substring(0, 6);
		}		
		lndryBnkInternalIDCode6 = ABSStringUtils.LeftPad(lndryBnkInternalIDCode6, 6, '0');
		
		String lndryBnkInternalIDCode7 = lndryBnkInternalIDCode;
		if (lndryBnkInternalIDCode7.length() > 7){
			lndryBnkInternalIDCode7 = lndryBnkInternalIDCode7.substring(0, 7);
		}		
		lndryBnkInternalIDCode7 = ABSStringUtils.LeftPad(lndryBnkInternalIDCode7, 7, '0');
		
		boolean hasOnlyNumbers = true;
		String processedString = "";
		// The amount is turned into whole cents, e.g. 123.45 becomes 12345. A negative amount
		// keeps its minus sign in intPartS, which the later digits-only check reports.
		double payAmt = ABSNumberUtils.round(100.0d * invoicePayThisAmount, 0);
		long intPart = Double.valueOf(payAmt).longValue();
		String intPartS = String.valueOf(intPart);
		
		// Looked up for every format, though only formats 1, 2 and 5 read it.
		BankInstitution debtorBank = pdBankInstitution.getDebtorBankInstitution(debtorID);
		
		String bankIDCode = "000000000"; //Bank cannot be determined; link the dummy value
		String hlpStr = "";
		
		// A format outside 1 to 5 matches no case and leaves both results as empty strings.
		switch(acceptGiroFormat){
		case 1:
			// Reference layout: 6-character bank code, 12-digit debtor number, 8-digit invoice
			// number and one check digit, 27 characters in all.
			acceptGiroReference = lndryBnkInternalIDCode6;
			
			String billToNr = String.valueOf(debtorNumber);
			// Overlong numbers keep their rightmost digits, so a 13-digit debtor number loses its
			// first digit, and the truncation is reported.
			if (billToNr.length() > 12){
				billToNr = billToNr.substring(billToNr.length()-12, billToNr.length());
				if (res != null) {
					msg = res.getString("msgCustomerNumber") + " " +
							debtorNumber + " " + 
							res.getString("msgAcceptGiroReference");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			acceptGiroReference += ABSStringUtils.LeftPad(billToNr, 12, '0');
			
			String invNr = String.valueOf(invoiceNumber);
			if (invNr.length() > 8){
				invNr = invNr.substring(invNr.length()-8, invNr.length());
				if (res != null) {
					msg = res.getString("msgInvoiceNumber") + " " +
						invoiceNumber + " " + 
						res.getString("msgAcceptGiroReference");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			acceptGiroReference += ABSStringUtils.LeftPad(invNr, 8, '0');
			
			ArrayList onlyNumbers = hasOnlyNumbers(acceptGiroReference, false);
			hasOnlyNumbers = (Boolean) onlyNumbers.get(0);
			processedString = (String) onlyNumbers.get(1);		
			// The check only reports the problem; the check digit is still appended, computed over
			// whatever digits the reference holds.
			if (!(hasOnlyNumbers && processedString != null && processedString.length() != 0)){
				if (res != null) {
					msg = res.getString("msgCheckDigit");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			
			acceptGiroReference += getCheckDigit(acceptGiroReference);
			// The prefix is "01" when the invoice is in the plant currency and "21" otherwise;
			// plantCurrency must not be null here.
			acceptGiroCodeLine = "01";
			if (invoiceCurrencyID != plantCurrency.getID()){
				acceptGiroCodeLine = "21";
			}
			
			// Unlike the numbers above, an overlong amount keeps its leftmost ten digits.
			if (intPartS.length() > 10){
				intPartS = intPartS.substring(0, 10);
				if (res != null) {
					msg = res.getString("msgPayThisAmount") + " " +
						ABSNumberUtils.round(100.0d * invoicePayThisAmount, 0) + " " + 
						res.getString("msgAcceptGiroCodeLine");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			// E.g. 12345 cents in the plant currency gives "01" + "0000012345", after which a
			// check digit is appended.
			acceptGiroCodeLine = acceptGiroCodeLine + ABSStringUtils.LeftPad(intPartS, 10, '0');
			
			onlyNumbers = hasOnlyNumbers(acceptGiroCodeLine, false);
			hasOnlyNumbers = (Boolean) onlyNumbers.get(0);
			processedString = (String) onlyNumbers.get(1);		
			if (!(hasOnlyNumbers && processedString != null && processedString.length() != 0)){
				if (res != null) {
					msg = res.getString("msgCheckDigit1");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			
			// Check digit followed by the separator
			acceptGiroCodeLine += getCheckDigit(acceptGiroCodeLine);
			acceptGiroCodeLine += ">";

			// The code line continues with the full reference, "+" and a space, the debtor bank's
			// 9-digit code, and a closing ">".
			acceptGiroCodeLine += acceptGiroReference;
			acceptGiroCodeLine += "+" + SP;
			if (debtorBank != null){
				bankIDCode = debtorBank.getIdCode();
			}
			// Without a debtor bank, the nine-zero dummy is used and passes through unchanged.
			hlpStr = bankIDCode.replace("-", "");

			if(hlpStr.length() > 9)
				hlpStr = hlpStr.substring(0,9);

			// When fewer than nine digits remain, zeros built here replace the first dash of the
			// original code and the other dashes are then removed; a code without any dash stays
			// short and is padded on the left below.
			if(hlpStr.length() < 9){
				StringBuilder hlp2 = new StringBuilder();
				ABSStringUtils.concatenateStringsToStringBuilder(hlp2, "0");
				for(int v=1,w=9-hlpStr.length();v<w;v++)
					ABSStringUtils.concatenateStringsToStringBuilder(hlp2, "0");

				hlpStr = bankIDCode.replaceFirst("-", hlp2.toString());
				hlpStr = hlpStr.replace("-", "");
			}
			
			acceptGiroCodeLine += ABSStringUtils.LeftPad(hlpStr, 9, '0');
			
			acceptGiroCodeLine += ">";
			break;
		case 2:
			// Reference layout: 6-character bank code, invoice date as ddMMyyyy, 6-digit invoice
			// number, 6-digit debtor number and a check digit, again 27 characters.
			acceptGiroReference = lndryBnkInternalIDCode6;
			
			SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
			acceptGiroReference += df.format(invoiceDate);
			
			invNr = String.valueOf(invoiceNumber);
			if (invNr.length() > 6){
				invNr = invNr.substring(invNr.length()-6, invNr.length());
				if (res != null) {
					msg = res.getString("msgInvoiceNumber") + " " +
						invoiceNumber + " " + 
						res.getString("msgAcceptGiroReference");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			acceptGiroReference += ABSStringUtils.LeftPad(invNr, 6, '0');
			
			billToNr = String.valueOf(debtorNumber);
			if (billToNr.length() > 6){
				billToNr = billToNr.substring(billToNr.length()-6, billToNr.length());
				if (res != null) {
					msg = res.getString("msgCustomerNumber") + " " +
						debtorNumber + " " + 
						res.getString("msgAcceptGiroReference");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			acceptGiroReference += ABSStringUtils.LeftPad(billToNr, 6, '0');

			onlyNumbers = hasOnlyNumbers(acceptGiroReference, false);
			hasOnlyNumbers = (Boolean) onlyNumbers.get(0);
			processedString = (String) onlyNumbers.get(1);		
			if (!(hasOnlyNumbers && processedString != null && processedString.length() != 0)){
				if (res != null) {
					msg = res.getString("msgCheckDigit");
					addToLog(logProcessing, proxyPL, msg);
				}
			}			
			acceptGiroReference += getCheckDigit(acceptGiroReference); //Return Check Digit going with the Acceptgiro Reference Number

			
			acceptGiroCodeLine = "01";
			if (invoiceCurrencyID != plantCurrency.getID()){
				acceptGiroCodeLine = "21";
			}
			if (intPartS.length() > 10){
				intPartS = intPartS.substring(0, 10);
				if (res != null) {
					msg = res.getString("msgPayThisAmount") + " " +
						ABSNumberUtils.round(100.0d * invoicePayThisAmount, 0)	 + " " + 
						res.getString("msgAcceptGiroCodeLine");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			acceptGiroCodeLine += ABSStringUtils.LeftPad(intPartS, 10, '0');
			
			onlyNumbers = hasOnlyNumbers(acceptGiroCodeLine, false);
			hasOnlyNumbers = (Boolean) onlyNumbers.get(0);
			processedString = (String) onlyNumbers.get(1);		
			if (!(hasOnlyNumbers && processedString != null && processedString.length() != 0)){
				if (res != null) {
					msg = res.getString("msgCheckDigit1");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			
			acceptGiroCodeLine += getCheckDigit(acceptGiroCodeLine); 
			acceptGiroCodeLine += ">";
			acceptGiroCodeLine += acceptGiroReference;
			acceptGiroCodeLine += "+" + SP;
			if (debtorBank != null){
				bankIDCode = debtorBank.getIdCode();
			}
			hlpStr = bankIDCode.replace("-", "");
			
			if(hlpStr.length() > 9)
				hlpStr = hlpStr.substring(0,9);

			// Builds 9 minus the stripped length zeros, e.g. "123-45" strips to "12345" (length
			// 5), four zeros replace the dash, giving "123000045".
			if(hlpStr.length() < 9){
				StringBuffer hlp2 = new StringBuffer("0");
				for(int v=1,w=9-hlpStr.length();v<w;v++)hlp2.append("0");

				hlpStr = bankIDCode.replaceFirst("-", hlp2.toString());
				hlpStr = hlpStr.replace("-", "");
			}
			
			acceptGiroCodeLine += ABSStringUtils.LeftPad(hlpStr, 9, '0');
			
			acceptGiroCodeLine+=">";					
			break;
		case 3: // Denmark
			// This layout has no separate reference; everything goes into the code line.
			acceptGiroReference = null;
			acceptGiroCodeLine =  ">71<";
			acceptGiroCodeLine += SP;
			
			billToNr = String.valueOf(debtorNumber);
			if (billToNr.length() > 8){
				billToNr = billToNr.substring(billToNr.length()-8, billToNr.length());					
				if (res != null) {
					msg = res.getString("msgCustomerNumber") + " " +
						debtorNumber + " " + 
						res.getString("msgAcceptGiroCodeLine");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			
			acceptGiroCodeLine += ABSStringUtils.LeftPad(billToNr, 8, '0');
			
			invNr = String.valueOf(invoiceNumber);
			if (invNr.length() > 6){
				invNr = invNr.substring(invNr.length()-6, invNr.length());
				if (res != null) {
					msg = res.getString("msgInvoiceNumber") + " " +
						invoiceNumber + " " + 
						res.getString("msgAcceptGiroCodeLine");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			acceptGiroCodeLine += ABSStringUtils.LeftPad(invNr, 6, '0');

			// Skipping the first five characters leaves out the fixed ">71< " prefix, so only the
			// 8 debtor digits and 6 invoice digits are checked and weighted.
			onlyNumbers = hasOnlyNumbers(acceptGiroCodeLine.substring(5, acceptGiroCodeLine.length()), false);
			hasOnlyNumbers = (Boolean) onlyNumbers.get(0);
			processedString = (String) onlyNumbers.get(1);		
			if (!(hasOnlyNumbers && processedString != null && processedString.length() != 0)){
				if (res != null) {
					msg = res.getString("msgCheckDigit1");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			
			acceptGiroCodeLine += getCheckDigitDK(acceptGiroCodeLine.substring(5, acceptGiroCodeLine.length()));
			acceptGiroCodeLine += "+";
			
			// Uses the laundry bank account, keeping its first eight characters and left-padding
			// shorter values.
			hlpStr = lndryBankAccount;
			if(hlpStr.length() > 8)
				hlpStr = hlpStr.substring(0,8);
			
			acceptGiroCodeLine += ABSStringUtils.LeftPad(hlpStr, 8, '0');
			acceptGiroCodeLine += "<";
			break;
		case 4:
			// Code line only: fixed "+71<", a 14-digit invoice number, a check digit or space, "
			// +", an 8-character bank code and "<".
			acceptGiroReference = null;
			acceptGiroCodeLine =  "+71<";
			
			invNr = String.valueOf(invoiceNumber);
			if (invNr.length() > 14){
				invNr = invNr.substring(invNr.length()-14, invNr.length());
				if (res != null) {
					msg = res.getString("msgInvoiceNumber") + " " +
						invoiceNumber + " " + 
						res.getString("msgAcceptGiroCodeLine");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			acceptGiroCodeLine += ABSStringUtils.LeftPad(invNr, 14, '0');
			
			// Starting at index 4 skips the "+71<" prefix, so the check covers just the 14 invoice
			// digits.
			onlyNumbers = hasOnlyNumbers(acceptGiroCodeLine.substring(4, acceptGiroCodeLine.length()), false);
			hasOnlyNumbers = (Boolean) onlyNumbers.get(0);
			processedString = (String) onlyNumbers.get(1);		
			// Unlike the other formats, a failed check puts a space in place of the check digit
			// instead of computing one.
			if (hasOnlyNumbers && processedString != null && processedString.length() != 0){
				acceptGiroCodeLine += getCheckDigitDK2(acceptGiroCodeLine.substring(4, acceptGiroCodeLine.length()));
			}else{
				if (res != null) {
					msg = res.getString("msgCheckDigit1");
					addToLog(logProcessing, proxyPL, msg);
				}
				acceptGiroCodeLine += " ";
			}
			
			acceptGiroCodeLine += " +";
			
			hlpStr = lndryBnkInternalIDCode;
			if(hlpStr.length() > 8)
				hlpStr = hlpStr.substring(0,8);
						
			// Spaces are accepted here, so a bank code such as "12 34" passes and is padded as is;
			// any other character swaps the code for zeros.
			onlyNumbers = hasOnlyNumbers(hlpStr, true);
			hasOnlyNumbers = (Boolean) onlyNumbers.get(0);
			if (hasOnlyNumbers){
				acceptGiroCodeLine += ABSStringUtils.LeftPad(hlpStr, 8, '0');
			}
			else{
				if (res != null) {
					msg = res.getString("msgLaundryBank");
					addToLog(logProcessing, proxyPL, msg);
				}
				acceptGiroCodeLine += ABSStringUtils.LeftPad("0", 8, '0');
			}
			acceptGiroCodeLine += "<";
			break;
		case 5: // 8 digits debtor number; 10 digits invoice number
			// Reference layout: 7-character bank code, a fixed "4", 8-digit debtor number,
			// 10-digit invoice number and a check digit, 27 characters; the code line then follows
			// format 1.
			acceptGiroReference = lndryBnkInternalIDCode7;
			acceptGiroReference += "4";
			
			billToNr = String.valueOf(debtorNumber);
			if (billToNr.length() > 8){
				billToNr = billToNr.substring(billToNr.length()-8, billToNr.length());
				if (res != null) {
					msg = res.getString("msgCustomerNumber") + " " +
							debtorNumber + " " + 
							res.getString("msgAcceptGiroReference");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			acceptGiroReference += ABSStringUtils.LeftPad(billToNr, 8, '0');
			
			invNr = String.valueOf(invoiceNumber);
			if (invNr.length() > 10){
				invNr = invNr.substring(invNr.length()-10, invNr.length());
				if (res != null) {
					msg = res.getString("msgInvoiceNumber") + " " +
						invoiceNumber + " " + 
						res.getString("msgAcceptGiroReference");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			acceptGiroReference += ABSStringUtils.LeftPad(invNr, 10, '0');
			
			onlyNumbers = hasOnlyNumbers(acceptGiroReference, false);
			hasOnlyNumbers = (Boolean) onlyNumbers.get(0);
			processedString = (String) onlyNumbers.get(1);		
			if (!(hasOnlyNumbers && processedString != null && processedString.length() != 0)){
				if (res != null) {
					msg = res.getString("msgCheckDigit");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			
			acceptGiroReference += getCheckDigit(acceptGiroReference);
			acceptGiroCodeLine = "01";
			
			if (invoiceCurrencyID != plantCurrency.getID()){
				acceptGiroCodeLine = "21";
			}
			
			if (intPartS.length() > 10){
				intPartS = intPartS.substring(0, 10);
				if (res != null) {
					msg = res.getString("msgPayThisAmount") + " " +
						ABSNumberUtils.round(100.0d * invoicePayThisAmount, 0) + " " + 
						res.getString("msgAcceptGiroCodeLine");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			acceptGiroCodeLine = acceptGiroCodeLine + ABSStringUtils.LeftPad(intPartS, 10, '0');
			
			onlyNumbers = hasOnlyNumbers(acceptGiroCodeLine, false);
			hasOnlyNumbers = (Boolean) onlyNumbers.get(0);
			processedString = (String) onlyNumbers.get(1);		
			if (!(hasOnlyNumbers && processedString != null && processedString.length() != 0)){
				if (res != null) {
					msg = res.getString("msgCheckDigit1");
					addToLog(logProcessing, proxyPL, msg);
				}
			}
			
			acceptGiroCodeLine += getCheckDigit(acceptGiroCodeLine);
			acceptGiroCodeLine += ">";

			acceptGiroCodeLine += acceptGiroReference;
			acceptGiroCodeLine += "+" + SP;
			if (debtorBank != null){
				bankIDCode = debtorBank.getIdCode();
			}
			hlpStr = bankIDCode.replace("-", "");

			if(hlpStr.length() > 9)
				hlpStr = hlpStr.substring(0,9);

			if(hlpStr.length() < 9){
				StringBuilder hlp2 = new StringBuilder("0");
				for(int v=1,w=9-hlpStr.length();v<w;v++)
					hlp2.append("0");

				hlpStr = bankIDCode.replaceFirst("-", hlp2.toString());
				hlpStr = hlpStr.replace("-", "");
			}
			
			acceptGiroCodeLine += ABSStringUtils.LeftPad(hlpStr, 9, '0');
			
			acceptGiroCodeLine += ">";
			break;
		}
		
		// The order is fixed: callers read the reference from index 0 and the code line from index
		// 1.
		ArrayList result = new ArrayList();
		result.add(acceptGiroReference);
		result.add(acceptGiroCodeLine);
		
		return result;
	}
	
	
	/**
	 * Modulus 10 check digit over the digits of the input, weighted 2 and 1 alternately starting from the right.
	 */
	private static char getCheckDigitDK(String inputString){
		
		// Like getCheckDigit, empty input or input without digits yields a space, and non-digits
		// are dropped before weighting.
		if (inputString == null || inputString.length() == 0)
			return ' ';
		String processedString = "";
		StringBuilder builder = new StringBuilder();
		ABSStringUtils.concatenateStringsToStringBuilder(builder, processedString);
		for (int k = 0; k < inputString.length(); k++){
			char ch = inputString.charAt(k);
			if (ch>='0' && ch<='9'){
				ABSStringUtils.concatenateStringsToStringBuilder(builder, String.valueOf(ch));
			}
		}
		processedString = builder.toString();
		if (processedString == null || processedString.length() == 0)
			return ' ';

		// Weights are built from the rightmost digit leftwards, starting at 2, so "123" gets
		// weights "212" and "12" gets "12".
		boolean add2 = true;
		
		String multiplyFactor = "";
		char ch = '2';
		for (int k = processedString.length()-1; k >= 0; k--){
			if (k == processedString.length()-1){
				add2 = true;
			}else{
				if (!add2){
					add2 = true;
				}else{
					add2 = false;
				}
			}
			if(!add2)
				ch = '1';
			else
				ch = '2';
			multiplyFactor = String.valueOf(ch) + multiplyFactor;
		}
		int result = 0;
		
		for (int k = 0; k < processedString.length(); k++){
			int digit = processedString.charAt(k)-48;
			int factor = multiplyFactor.charAt(k)-48;
			int prod = digit*factor;
			int mod10 = 0;
			// A two-digit product is reduced to its digit sum; since the largest product is 18,
			// prod%10+1 gives it, e.g. 16 becomes 7.
			if (prod<10){
				mod10 = prod;
			}else{
				mod10 = prod%10+1;
			}
			result += mod10;
		}
		// The sum's last digit is subtracted from 10, and a result of 10 becomes 0. E.g. "12": 1*1
		// + 2*2 = 5, so the digit is 5; "123": 2 + 2 + 6 = 10, which gives 0.
		if (result>=10){
			result = result%10;
		}
		result = 10-result;
		if (result>=10){
			result = result%10;
		}

		String digitString = String.valueOf(result);
		char checkDigit = digitString.charAt(0);
		return checkDigit;
	}

	/**
	 * Same weighting scheme as getCheckDigitDK, but weights start at 1 on the leftmost digit, and
	 * any non-digit makes the whole result a space instead of being skipped. For even-length input
	 * both routines give the same weights.
	 */
	public static char getCheckDigitDK2(String inputString){
		
		if (inputString == null || inputString.length() == 0)
			return ' ';
		
		// Validation runs first so that parseInt below only ever sees a digit.
		ArrayList onlyNumbers = hasOnlyNumbers(inputString, false);
		boolean hasOnlyNumbers = (Boolean) onlyNumbers.get(0);
		
		if (!hasOnlyNumbers)
			return ' ';

		int checkDigit = 0;
		char[] chstr = inputString.toCharArray();
		for (int k = 0; k < chstr.length; k++){
			char ch = chstr[k];
			int mo2 = k % 2; //weights 1 and 2 alternately from the left
			int i = Integer.parseInt(String.valueOf(ch)) * (mo2 == 0 ? 1 : 2);
			// E.g. "12": 1*1 = 1 and 2*2 = 4, sum 5, giving check digit 5; a product of 14 counts
			// as 5.
			int mod10 = i>=10 ? (i-10)+1 : i;
			checkDigit += mod10;
		}
		
		if (checkDigit>=10){
			checkDigit %= 10;
		}
		
		checkDigit = 10-checkDigit;
		
		if (checkDigit>=10){
			checkDigit %= 10;
		}
		
		char result = String.valueOf(checkDigit).charAt(0);
		return result;
	}
		
	/**
	 * Returns a two-element list: a Boolean telling whether every character is a digit (or a space
	 * when includeSpace is set), and the characters accepted. Empty input yields true with an
	 * empty string, which is why callers also test the length.
	 */
	private static ArrayList hasOnlyNumbers(String inputString, boolean includeSpace) {
		ArrayList result = new ArrayList(2);
		
		boolean hasOnlyNumbers = true;
		String processedStr = "";
		
		for (int k = 0; k < inputString.length(); k++){
			char ch = inputString.charAt(k);
			boolean condition = (ch>='0' && ch<='9');
			if (includeSpace){
				condition = condition || (ch == ' ');
			}
			
			// On the first rejected character the collected text is cleared and the scan stops, so
			// a failed check always comes with an empty string.
			if (!condition){
				hasOnlyNumbers = false;
				processedStr = "";
				break;
			}
			
			processedStr += String.valueOf(ch);
		}
		result.add(hasOnlyNumbers);
		result.add(processedStr);
		return result;
	}
	
	/**
	 * Sends the message to every sink that is present. A failure to write the log file is only
	 * logged, so the message still reaches the progress listener.
	 */
	private void addToLog(ScheduledProcessLogFile logFile,
			ProxyCallbackProgressListener proxyPL, String message) {
		if (logFile != null){
			try{logFile.addMessageLinePlusNewLine(message);
			}catch(ServerArchipelException ex){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}if (proxyPL != null)
			proxyPL.setMessage(message);
	}

	/**
	 * Loads defaults for the current session's plant; it must be called before the long-based
	 * overload at the end is used.
	 */
	public void loadDefaultsOnce() throws ServerArchipelException {
		loadDefaultsOnce(session.getCurrentBusinessUnit().getPlant());
	}
	
	public void loadDefaultsOnce(Plant plant) throws ServerArchipelException{
		
		pdPlant.loadInfo(plant);
		// A failing setting read leaves the format at 0 and is only logged, so later builds yield
		// empty strings rather than an exception.
		defaultAcceptGiroFormat = 0;
		try{
			defaultAcceptGiroFormat = AppServer.getInstance().getIntSettingValue(
					plant, 
					"ACCEPTGIROFORMAT");
		}catch(Exception e){
			defaultAcceptGiroFormat = 0;
			ExceptionHandlerServer.handleWithLogOnly(e, "Fail to determine ACCEPTGIROFORMAT system setting!");
		}		
		
		// Checks the module by plant code, whereas the session-based entry point uses the
		// server-wide check.
		hasEXTINVOICESTRALFORS =  AppServer.getInstance().hasModuleForPlant(
				plant.getCode(), 
				ABSModules.EXTINVOICESTRALFORS);		
		
		Country plantCountry = plant.getCountry();
		pdCountry.loadInfo(plantCountry);
		defaultPlantCurrency = plantCountry.getDefaultCurrency();
	}

	/**
	 * Batch variant: it uses the defaults cached by loadDefaultsOnce and passes no resource
	 * bundle, so every message is suppressed and no log or listener is involved.
	 */
	public ArrayList fillAcceptGiroFields(long debtorID, double invoicePayThisAmount,
			long debtorNumber, long invoiceNumber,
			long invoiceCurrencyID, Date invoiceDate) throws ServerArchipelException, IOException {
	
		return fillAcceptGiroFields(null, defaultAcceptGiroFormat,
				null, null, defaultPlantCurrency,
				debtorID, invoicePayThisAmount, debtorNumber, invoiceNumber,
				invoiceCurrencyID, invoiceDate);
	}
	
}

/*
 * Builds SQL text that selects the open amount, AMOUNT minus TOTALAPPLIEDAMOUNT, of open debit AR
 * transactions, either by invoice header or through statement lines. Each full query is the shared
 * column fragment plus one from-and-where fragment. The caller's binding string is concatenated as
 * given, so it can be a placeholder such as ? or any SQL expression.
 */
package obvatia.dal.billing;

/**
 * SQL fragments for reading the open amount of debit AR transactions.
 *
 */
public interface IOpenAmountARTransaction {

	default String getSQLForOpenAmountForInvoice(String bindingForInvoiceHeaderID) {
		return getColumnsForOpenAmount() + getFromAndWhereForOpenAmount(bindingForInvoiceHeaderID);
	}

	default String getSQLForOpenAmountForStatement(String bindingForInvoiceHeaderStatementID) {
		return getColumnsForOpenAmount() + getFromAndWhereForOpenAmountForStatement(bindingForInvoiceHeaderStatementID);
	}

	default String getColumnsForOpenAmount() {
		return "select DEBIT_AR.AMOUNT - DEBIT_AR.TOTALAPPLIEDAMOUNT ";
	}

	/**
	 * Keeps only rows marked D, open Y and transaction type number 1 for the given invoice header.
	 */
	default String getFromAndWhereForOpenAmount(String bindingForInvoiceHeaderID) {
		return "  from ARTRANSACTION DEBIT_AR " + 
		"  join ARTRANSACTIONTYPE ART " + 
		"    on DEBIT_AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID " + 
		" where DEBIT_AR.DEBITCREDIT = 'D' " + 
		"   and DEBIT_AR.ISOPEN_YN = 'Y' " + 
		"   and ART.TYPENUMBER = 1 " + 
		"  and DEBIT_AR.INVOICEHEADER_ID = "+bindingForInvoiceHeaderID;
	}

	/**
	 * Also requires type number 3 and a statement line of invoice line type 13. A debit with
	 * several such lines yields one row per line. The last fragments are separated only by tabs,
	 * so those tabs must stay.
	 */
	default String getFromAndWhereForOpenAmountForStatement(String bindingForInvoiceHeaderID) {
		return "\tfrom ARTRANSACTION DEBIT_AR \n" + 
				"\t\tjoin ARTRANSACTIONTYPE ART \n" + 
				"\t\t\ton DEBIT_AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID \n" + 
				"\t\tjoin STATEMENTLINE SL \n" + 
				"\t\t\ton DEBIT_AR.ARTRANSACTION_ID = SL.ARTRANSACTION_ID \n" + 
				"\t\twhere DEBIT_AR.DEBITCREDIT = 'D' \n" + 
				"\t\t\tand DEBIT_AR.ISOPEN_YN = 'Y' \n" + 
				"\t\t\tand DEBIT_AR.INVOICEHEADER_ID = "+bindingForInvoiceHeaderID +
				"\t\t\tand ART.TYPENUMBER = 3" +
				"\t\t\tand SL.INVOICELINETYPE_ID = 13";
	}

}

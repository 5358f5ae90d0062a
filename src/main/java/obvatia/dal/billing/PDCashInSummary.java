/*
 * Computes cash-in totals for one route control, writing them into a DTOCashInSummary whose ID is
 * bound as INVOICEHEADER.ROUTECONTROL_ID. Each of the three methods runs one aggregate query over
 * that route's invoice headers with document type 1. Each query excludes one status ID, looked up
 * through AppServer with the current session's locale, and copies the single result row into DTO
 * setters. The COD and charge queries share the SQL_VARIATIONS, SQL_CASH_COLLECTED and
 * AMOUNT_TO_PAY fragments, so their placeholders must be bound in the order they appear in the
 * final text. A null DTO returns without work, and SQL errors are passed to
 * ExceptionHandlerServer.
 */
package obvatia.dal.billing;

import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.dto.billing.DTOCashInSummary;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * DAL tier:  PersistenceDelegate class for DTOCashInSummary
 */
@Repository
public class PDCashInSummary implements IPersistenceDelegateBasic {

	// INVOICEHEADEREXTRAINFO.CHECKNUMBER are used to identify CHECK payment method
	private static final String SQL_CASH_COLLECTED = 	"       sum(IH.CASHCOLLECTED) TOTAL_COLLECTED, " +
														"       sum(case " +
														"             when (select IHEI.CHECKNUMBER " +
														"                     from INVOICEHEADEREXTRAINFO IHEI " +
														"                    where IHEI.INVOICEHEADER_ID = IH.INVOICEHEADER_ID) is null then " +
														"              IH.CASHCOLLECTED " +
														"           end) TOTAL_CASH_COLLECTED, " +
														"       sum(case " +
														"             when (select IHEI.CHECKNUMBER " +
														"                     from INVOICEHEADEREXTRAINFO IHEI " +
														"                    where IHEI.INVOICEHEADER_ID = IH.INVOICEHEADER_ID) is not null then " +
														"              IH.CASHCOLLECTED " +
														"           end) TOTAL_CHECK_COLLECTED ";
	
	/**
	 * Two per-invoice subquery sums over route transactions, the first over three type IDs and the
	 * second over two, giving five placeholders that callers bind right after their own leading
	 * ones. An invoice with no matching transactions contributes NULL, which the outer SUM
	 * ignores.
	 */
	private static final String SQL_VARIATIONS = 		"       sum((select sum(RT.DOUBLEVALUE1) " +
														"             from ROUTETRANSACTION RT " +
														"            where RT.INVOICEHEADER_ID = IH.INVOICEHEADER_ID " +
														"              and RT.ROUTETRANSACTIONTYPE_ID in (?, ?, ?))) VAR_ADDED, " +
														"       sum((select sum(RT.DOUBLEVALUE1) " +
														"             from ROUTETRANSACTION RT " +
														"            where RT.INVOICEHEADER_ID = IH.INVOICEHEADER_ID " +
														"              and RT.ROUTETRANSACTIONTYPE_ID in (?, ?))) VAR_REDUCED ";
	
	/**
	 * Inlined as text, so callers wrap it in parentheses wherever it is compared or subtracted.
	 * Example: prebill 100 + plus adjustment 10 - minus adjustment 5 = 105.
	 */
	private static final String AMOUNT_TO_PAY =	"IH.PREBILLAMOUNT + IH.TOTALPLUSADJUSTMENT - IH.TOTALMINUSADJUSTMENT";
			
	public PDCashInSummary() {
	}
	
	 /*
     * Returns DTO details
     */
	public void loadDTOCashInSummaryForCOD(DTOCashInSummary dto) throws ServerArchipelException {
		// Returns silently, so a caller cannot tell a null DTO from one with no matching invoices.
		if (dto == null)
			return;
		
		Connection conn = Transaction.getConnection();
 		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		// The lookup runs outside the try block, so a failure here is not routed through the
		// SQLException handler below.
		long statusCancelledInvoiceID = AppServer.getInstance().getStatusID("IN", "3", AppServer.getCurrentSession().getLocale());

		try {
			// Cash delay is the shortfall per invoice: with pay amount 100, cash 60 and open
			// payment 10, the invoice adds 30. Paid in advance is the excess over amount to pay
			// plus that stop's route transactions of one type: with cash 120, no open payment,
			// amount 100 and transactions 5, the invoice adds 15. CASE without ELSE yields NULL
			// for other invoices, which SUM skips.
			String sqlString = "select sum(" + AMOUNT_TO_PAY + ") TOTAL_DUE_COD, " +
								"       sum(case " +
								"             when IH.CASHCOLLECTED + NVL(IHEI.OPENPAYMENTVALUEUSED, 0) < IH.PAYTHISAMOUNT then " +
								"              IH.PAYTHISAMOUNT - IH.CASHCOLLECTED - NVL(IHEI.OPENPAYMENTVALUEUSED, 0) " +
								"           end) TOTAL_CASH_DELAY_COD, " +
								"       sum(case " +
								"             when IH.CASHCOLLECTED + NVL(IHEI.OPENPAYMENTVALUEUSED, 0) > (" + AMOUNT_TO_PAY + ") + NVL((select sum(RT2.DOUBLEVALUE1) " +
								"\t\t\t\t\t                                                       from ROUTETRANSACTION RT2 " +
								"\t\t\t\t\t                                                      where RT2.ROUTECONTROL_ID = IH.ROUTECONTROL_ID and RT2.STOP_ID = IH.STOP_ID " +
								"\t\t\t\t\t                                                        and RT2.ROUTETRANSACTIONTYPE_ID = ?), 0) then " +
								"       \t\t\t IH.CASHCOLLECTED + NVL(IHEI.OPENPAYMENTVALUEUSED, 0) - (" + AMOUNT_TO_PAY + ") - NVL((select sum(RT2.DOUBLEVALUE1) " +
								"                                                       from ROUTETRANSACTION RT2 " +
								"                                                      where RT2.ROUTECONTROL_ID = IH.ROUTECONTROL_ID and RT2.STOP_ID = IH.STOP_ID " +
								"                                                        and RT2.ROUTETRANSACTIONTYPE_ID = ?), 0) " +
								"           end) PAID_IN_ADVANCE_COD, " +
								SQL_VARIATIONS + " ," + SQL_CASH_COLLECTED + " , sum(IHEI.OPENPAYMENTVALUEUSED) " +
								"  from INVOICEHEADER IH " +
								"  left join INVOICEHEADEREXTRAINFO IHEI on IH.INVOICEHEADER_ID = IHEI.INVOICEHEADER_ID" +
								" where IH.ORIGINALCOLLECTIONTYPE = ? " +
								"   and IH.ROUTECONTROL_ID = ? " +
								"   and IH.DOCUMENTTYPE = ? " +
								"   and IH.STATUS_ID <> ?";

			stmt = conn.prepareStatement(sqlString);
			// Bind order follows the text: two for the RT2 subqueries, five for SQL_VARIATIONS
			// (three, then two), then collection type, route ID, document type and excluded
			// status, for eleven in all.
			int index = 1;
			stmt.setInt(index++, 752);
			stmt.setInt(index++, 752);
			stmt.setInt(index++, 702);
			stmt.setInt(index++, 703);
			stmt.setInt(index++, 705);
			stmt.setInt(index++, 701);
			stmt.setInt(index++, 704);
			stmt.setInt(index++, 1);
			stmt.setLong(index++, dto.getID());
			stmt.setInt(index++, 1);
			stmt.setLong(index++, statusCancelledInvoiceID);

			rs = stmt.executeQuery();
			// An aggregate query without GROUP BY returns one row even when no invoice matches;
			// its NULL sums come back from getDouble as 0.
			if (rs.next()) {
				index = 1;

				dto.setTotalDueCOD(rs.getDouble(index++));
				dto.setCashDelayCOD(rs.getDouble(index++));
				dto.setPaidInAdvanceCOD(rs.getDouble(index++));
				dto.setVarAddedCOD(rs.getDouble(index++));
				dto.setVarReducedCOD(rs.getDouble(index++));
				// Stored as the plain sum of the two values read, for example 12 and 4 give 16.
				dto.setVarTotalCOD(dto.getVarAddedCOD() + dto.getVarReducedCOD());
				dto.setTotalCollectedCOD(rs.getDouble(index++));
				dto.setTotalCashCollectedCOD(rs.getDouble(index++));
				dto.setTotalCheckCollectedCOD(rs.getDouble(index++));
				// The ninth column is the total open payment value used across the route's
				// invoices.
				dto.setTotalPaidInAdvanceUsed(rs.getDouble(index++));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/*
     * Return DTO details
     */
	public void loadDTOCashInSummaryForCharge(DTOCashInSummary dto) throws ServerArchipelException {
		if (dto == null)
			return;
		
		Connection conn = Transaction.getConnection();
 		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		long statusCancelledInvoiceID = AppServer.getInstance().getStatusID("IN", "3", AppServer.getCurrentSession().getLocale());

		try {
			// TOTAL_CHARGE repeats the AMOUNT_TO_PAY expression. The inner join to CUSTOMER drops
			// invoices whose bill-to customer has no row, and the credit card columns count only
			// customers whose PAYMENTTYPE equals the bound value.
			String sqlString = 	"select sum(IH.PREBILLAMOUNT + IH.TOTALPLUSADJUSTMENT - IH.TOTALMINUSADJUSTMENT) TOTAL_CHARGE, " +
								"       sum(case " +
								"             when C.PAYMENTTYPE = ? then " +
								AMOUNT_TO_PAY +
								"           end) TOTAL_CREDIT_CARD_CHARGE, " +
								SQL_VARIATIONS + " ," + SQL_CASH_COLLECTED + " , " +
								"       sum(case " +
								"             when C.PAYMENTTYPE = ? then " +
								"              IH.CASHCOLLECTED " +
								"           end) TOT_COLL_CRED_CARD_CHARGE " +
								"  from INVOICEHEADER IH " +
								"  join CUSTOMER C " +
								"    on C.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID " +
								" where IH.ORIGINALCOLLECTIONTYPE = ? " +
								"   and IH.ROUTECONTROL_ID = ? " +
								"   and IH.DOCUMENTTYPE = ? " +
								"   and IH.STATUS_ID <> ?";

			stmt = conn.prepareStatement(sqlString);
			// Bind order: payment type, five SQL_VARIATIONS types, payment type again
			// (SQL_CASH_COLLECTED has no placeholders), then collection type, route ID, document
			// type and excluded status; the two binds of 2 at the end of the run are PAYMENTTYPE
			// and ORIGINALCOLLECTIONTYPE.
			int index = 1;
			stmt.setInt(index++, 2);
			stmt.setInt(index++, 702);
			stmt.setInt(index++, 703);
			stmt.setInt(index++, 705);
			stmt.setInt(index++, 701);
			stmt.setInt(index++, 704);
			stmt.setInt(index++, 2);
			stmt.setInt(index++, 2);
			stmt.setLong(index++, dto.getID());
			stmt.setInt(index++, 1);
			stmt.setLong(index++, statusCancelledInvoiceID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				index = 1;

				dto.setTotalCharge(rs.getDouble(index++));
				dto.setTotalCreditCardCharge(rs.getDouble(index++));
				// Derived rather than queried: a total of 500 with 120 on credit card gives 380 on
				// account.
				dto.setTotalOnAccountCharge(dto.getTotalCharge() - dto.getTotalCreditCardCharge());
				dto.setVarAddedCharge(rs.getDouble(index++));
				dto.setVarReducedCharge(rs.getDouble(index++));
				dto.setVarTotalCharge(dto.getVarAddedCharge() + dto.getVarReducedCharge());
				dto.setTotalCollectedCharge(rs.getDouble(index++));
				dto.setTotalCashCollectedCharge(rs.getDouble(index++));
				dto.setTotalCheckCollectedCharge(rs.getDouble(index++));
				dto.setTotalCollectedCreditCardCharge(rs.getDouble(index++));
				// Same derivation for collections: 300 collected with 80 from credit card
				// customers gives 220.
				dto.setTotalCollectedOnAccountCharge(dto.getTotalCollectedCharge() - dto.getTotalCollectedCreditCardCharge() );
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	 /*
     * Returns DTO details
     */
	public void loadDTOCashInSummaryForTotalSettled(DTOCashInSummary dto) throws ServerArchipelException {
		if (dto == null)
			return;
		
		Connection conn = Transaction.getConnection();
 		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		long statusCancelledInvoiceID = AppServer.getInstance().getStatusID("IN", "3", AppServer.getCurrentSession().getLocale());

		try {
			// Counts only invoices that have at least one INVOICESIGNATURE row, and unlike the
			// other two queries it has no collection type filter.
			String sqlString = "select sum(IH.PAYTHISAMOUNT) " +
					"  from INVOICEHEADER IH " +
					" where IH.ROUTECONTROL_ID = ? " +
					"   and IH.DOCUMENTTYPE = ? " +
					"   and IH.STATUS_ID <> ? " +
					"\t\tand exists (select 1 " +
					"\t\t\t\t\t\t\t\t\tfrom INVOICESIGNATURE S " +
					"\t\t\t\t\t\t\t\t where S.INVOICEHEADER_ID = IH.INVOICEHEADER_ID)" ;

			stmt = conn.prepareStatement(sqlString);
			int index = 1;
			stmt.setLong(index++, dto.getID());
			stmt.setInt(index++, 1);
			stmt.setLong(index++, statusCancelledInvoiceID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				// An empty match yields SQL NULL, which getDouble turns into 0.
				dto.setTotalSettledTotals(rs.getDouble(1)); 
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}

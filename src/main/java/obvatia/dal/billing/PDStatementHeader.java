/*
 * Reads billing statements, which are invoice headers with document type 2, and their statement
 * lines through the connection from Transaction.getConnection(). Each method builds its SQL, binds
 * parameters in the order the placeholders appear, runs the query and closes the result set and
 * statement in a finally block. Exceptions go to ExceptionHandlerServer.handle, and the method
 * then returns whatever it had built so far, possibly null. Statement headers are filled into
 * InvoiceHeader objects through loadInfo, or grouped per customer into StatementDTO and
 * StatementLineDTO objects for the RA mobile app. The connection is taken but never closed here.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.ra.StatementDTO;
import obvatia.dto.ra.StatementLineDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStatementHeader extends PDGenericInvoiceHeader implements IPDStatement {
    /**
     * The same values appear as bind literals in getStatemens: "C" marks credit lines whose
     * amounts are negated, "ST" and "2" are the status type and code, and "2" is the document
     * type.
     */
    public static final String CREDIT = "C";
    public static final String STATEMENT_STATUS = "ST";
    public static final String STATUS_PROCESSED = "2";
    public static final String  STATEMENT_TYPE_DOCUMENT = "2";

    public PDStatementHeader() {
        super("SEQ_STATEMENT_", 2);
    }


    /**
     * Finds the statements that contain the given open AR charges, newest invoice number first.
     * When the bill-to customer's billing info has a nonzero pay-by-customer type, the caller's
     * openCharges list is extended in place with that customer's open pay-by charges before the
     * search runs.
     */
    @Override
    public ArrayList getStatementsForOpenCharges(ArrayList openCharges, long billToCustomerLink_ID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String setIDOpenCharges = "";
            // A link ID of zero or below skips the pay-by lookup, so only the caller's charges are
            // searched.
            if (billToCustomerLink_ID > 0) {
                CustomerBillingInfo cbi = new CustomerBillingInfo(billToCustomerLink_ID);
                genericLoadInfo(cbi);
                if (cbi.getPayByCustomerType() != 0) {
                    ArrayList arTransactionIDs = new ArrayList();
                    // Keeps only open debit transactions that are roots, meaning they have no
                    // parent or are their own parent, on invoices where this customer is the
                    // payer.
                    String sqlStatement = "    SELECT A.ARTRANSACTION_ID\n" +
                    "          FROM ARTRANSACTION A,\n" +
                    "          INVOICEHEADEREXTRAINFO  IHEXTR\n" +
                    "         WHERE IHEXTR.PAYBYCUSTOMER_LINK_ID = ? \n" +
                    "           AND A.ISOPEN_YN = 'Y' \n" +
                    "           AND IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n" +
                    "           AND (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n" +
                    "               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n" +
                    "           AND A.DEBITCREDIT = 'D'";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, billToCustomerLink_ID);
                    rs = stmt.executeQuery();
                    // getFetchSize is only a sizing hint for the list, not the row count.
                    arTransactionIDs = new ArrayList(rs.getFetchSize());

                    // The id is read in the loop body and added in the update clause, so the
                    // initial -1 is never added and each row's ID is added exactly once, boxed as
                    // a Long.
                    for(long id = -1L; rs.next(); arTransactionIDs.add(id)) {
                        id = rs.getLong(1);
                    }

                    openCharges.addAll(arTransactionIDs);
                }
            }

            // Closes the pay-by statement before stmt is reassigned, because the finally block
            // only closes the last statement.
            DbUtils.close(stmt);
            // Builds a condition on A.ARTRANSACTION_ID with one placeholder per open charge,
            // filled in list order by the loop below.
            String whereCondition = this.prepareConditionsForSqlInSplitted("A.ARTRANSACTION_ID", openCharges.size());
            // Statement lines are matched to AR transactions by date, invoice number as text
            // reference and transaction type rather than by ID. Distinct headers are then ordered
            // by descending invoice number.
            String sqlStatement = "select distinct i.invoiceheader_id, i.invoicenumber from invoiceheader i, statementline sl where sl.invoiceheader_id = i.invoiceheader_id and sl.statementline_id in( SELECT /*+ index(S XSPEEDSTATEMENTLINE)*/ S.STATEMENTLINE_ID FROM STATEMENTLINE  S, ARTRANSACTION A WHERE S.DEBITCREDIT = 'D' AND S.TRANSACTIONDATE = A.ARTRANSACTIONDATE AND S.TRANSACTIONREFERENCE = to_char(A.INVOICENUMBER) AND S.TRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID AND ( " + whereCondition + " ) ) order by i.invoicenumber desc";
            stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            int index = 1;
            if (openCharges != null && !openCharges.isEmpty()) {
                Iterator iterator = openCharges.iterator();

                while(iterator.hasNext()) {
                    // Every element must be a Long. Any other type fails the cast, and the catch
                    // block handles the exception.
                    long id = (Long)iterator.next();
                    stmt.setLong(index++, id);
                }
            }

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            long id = -1L;

            InvoiceHeader statement;
            // Same pattern as above: each InvoiceHeader is created and loaded in the body, then
            // added in the update clause, so the initial null is never added.
            for(statement = null; rs.next(); al.add(statement)) {
                id = rs.getLong(1);
                statement = new InvoiceHeader(id);
                this.loadInfo(statement);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }


    /**
     * Returns invoice numbers, not header IDs, of statements dated on the given date for bill-to
     * customers within the customer-number range. The business-unit, frequency, chain and layout
     * filters are appended only when set. The bind calls below must follow the same order as these
     * SQL fragments.
     */
    @Override
    public ArrayList getStatementsForReprint(Date date, long minCustNo, long maxCustNo, int sortOn, long frequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // The customer range is written as <= then >=, so parameter 2 is the maximum and
            // parameter 3 the minimum. For example, a range of 100 to 200 binds 200, then 100.
            String sqlStatement = "select i.invoicenumber from invoiceheader i, customer c " + (minChainCode != null ? ", chain ch " : "") + (layoutID != -1L ? " , customerbillinginfo b " : " ") + "where i.documenttype = 2 and i.invoicedate = ? and c.customer_id = i.billtocustomer_link_id and c.customernumber <= ? and c.customernumber >= ? " + (defaultBUId == -1L ? "" : " and c.defaultbusinessunit_id = ? ") + (frequencyID > -1L ? " and i.INVOICEFREQUENCY_ID = ? " : " ") + (minChainCode != null ? " and c.chain_id = ch.chain_id  and ch.code >= ? and ch.code <= ? " : "") + (layoutID != -1L ? "  and c.customer_id = b.customer_id\n   and b.statementlayout_id = ? " : " ");
            // sortOn 1 sorts by bill-to number and 2 by bill-to name; any other value sorts by zip
            // code.
            if (sortOn == 1) {
                sqlStatement = sqlStatement + " order by i.billtocustomernumber ";
            } else if (sortOn == 2) {
                sqlStatement = sqlStatement + " order by i.billtocustomername ";
            } else {
                sqlStatement = sqlStatement + " order by i.zipcode ";
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, date);
            stmt.setLong(2, maxCustNo);
            stmt.setLong(3, minCustNo);
            // Optional filters start at index 4, and each one present takes the next index. For
            // example, with only a business unit and a layout set, the business unit binds at 4
            // and the layout at 5.
            int idx = 4;
            if (defaultBUId != -1L) {
                stmt.setLong(idx++, defaultBUId);
            }

            if (frequencyID > -1L) {
                stmt.setLong(idx++, frequencyID);
            }

            if (minChainCode != null) {
                stmt.setString(idx++, minChainCode);
                stmt.setString(idx++, maxChainCode);
            }

            if (layoutID > -1L) {
                stmt.setLong(idx++, layoutID);
            }

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            long id = -1L;

            while(rs.next()) {
                id = rs.getLong(1);
                al.add(id);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Returns 0 when the customer has no route stop or the query fails. Because of distinct,
     * several stops on the same route still yield that route number.
     */
    @Override
    public int getRouteNumberForCustomer(long customerID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int routeNr = 0;

        try {
            con = Transaction.getConnection();
            String sqlStatement = "select distinct r.routenumber from routestop rs, route r where rs.route_id = r.route_id and rs.customer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                routeNr = rs.getInt(1);
            }

            // a customer on more than one route has no single route number
            if (rs.next()) {
                // The finally block still runs on this early return, so the result set and
                // statement are closed.
                return 0;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return routeNr;
    }


    /**
     * For each listed customer, returns the latest processed statement: among the customer's
     * statements with the latest invoice date, the one with the highest invoice number, together
     * with its lines. Customers without such a statement are absent. A null or empty list returns
     * null.
     */
    @Override
    public List<StatementDTO> getStatemens(List<Long> customerIDList, double raVersion) throws ServerArchipelException {
        if (customerIDList != null && !customerIDList.isEmpty()) {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            // The loop treats a customer ID of 0 on statementDTO as meaning no statement has been
            // started yet.
            StatementDTO statementDTO = new StatementDTO();
            List<StatementDTO> statementDTOList = new ArrayList();
            List<StatementLineDTO> statementLineDTOList = new ArrayList();
            try {
                // Ten placeholders are bound: the credit code in the CASE, then status type, code
                // and document type for each of the outer query, IH2 and IH3. The customer list
                // goes to the helper and is not bound here, so its condition must carry the IDs
                // without placeholders. Credit amounts come back negated, so a credit of 50 reads
                // as -50.
                String sqlStatement = "select IH.BILLTOCUSTOMER_LINK_ID,\r\n" +
                        "       IH.INVOICEHEADER_ID,\r\n" +
                        "       IH.INVOICENUMBER,\r\n" +
                        "       IH.INVOICEDATE,\r\n" +
                        "       IH.PREBILLAMOUNT,\r\n" +
                        "       SL.STATEMENTLINE_ID,\r\n" +
                        "       SL.INVOICEHEADER_ID as STATEMENT_ID,\r\n" +
                        "       SL.TRANSACTIONDATE,\r\n" +
                        "       SL.DEBITCREDIT,\r\n" +
                        "       case\r\n" +
                        "         when SL.DEBITCREDIT = ? then\r\n" +
                        "          SL.AMOUNT * -1\r\n" +
                        "         else\r\n" +
                        "          SL.AMOUNT\r\n" +
                        "       end as AMOUNT,\r\n" +
                        "       (select case\r\n" +
                        "                 when (SL.INVOICEHEADER_ID is not null) then\r\n" +
                        "                  TO_CHAR(AR.INVOICENUMBER)\r\n" +
                        "                 else\r\n" +
                        "                  ART.CODE\r\n" +
                        "               end\r\n" +
                        "          from ARTRANSACTION AR\r\n" +
                        "          left outer join ARTRANSACTIONTYPE ART\r\n" +
                        "            on ART.ARTRANSACTIONTYPE_ID = AR.ARTRANSACTIONTYPE_ID\r\n" +
                        "         where AR.ARTRANSACTION_ID = SL.ARTRANSACTION_ID) as STATEMENTLINEDESC\r\n" +
                        "  from INVOICEHEADER IH\r\n" +
                        "  join STATEMENTLINE SL\r\n" +
                        "    on IH.INVOICEHEADER_ID = SL.INVOICEHEADER_ID, STATUS S\r\n" +
                        " where S.STATUS_ID = IH.STATUS_ID\r\n" +
                        "   and S.STATUSTYPE = ?\r\n" +
                        "   and S.CODE = ?\r\n" +
                        "   and IH.DOCUMENTTYPE = ?\r\n" +
                        "   and " + this.prepareConditionsForSqlInSplitted("IH.BILLTOCUSTOMER_LINK_ID", customerIDList, customerIDList.size()) +
                        "   and IH.INVOICENUMBER in\r\n" +
                        "       (select max(IH2.INVOICENUMBER)\r\n" +
                        "          from INVOICEHEADER IH2, STATUS S2\r\n" +
                        "         where S2.STATUS_ID = IH2.STATUS_ID\r\n" +
                        "           and S2.STATUSTYPE = ?\r\n" +
                        "           and S2.CODE = ?\r\n" +
                        "           and IH2.DOCUMENTTYPE = ?\r\n" +
                        "           and IH2.BILLTOCUSTOMER_LINK_ID = IH.BILLTOCUSTOMER_LINK_ID\r\n" +
                        "           and IH2.INVOICEDATE in\r\n" +
                        "               (select max(IH3.INVOICEDATE)\r\n" +
                        "                  from INVOICEHEADER IH3, STATUS S3\r\n" +
                        "                 where S3.STATUS_ID = IH3.STATUS_ID\r\n" +
                        "                   and S3.STATUSTYPE = ?\r\n" +
                        "                   and S3.CODE = ?\r\n" +
                        "                   and IH3.DOCUMENTTYPE = ?\r\n" +
                        "                   and IH3.BILLTOCUSTOMER_LINK_ID = IH.BILLTOCUSTOMER_LINK_ID))\r\n" +
                        "\t\torder by IH.BILLTOCUSTOMER_LINK_ID asc";
                stmt = con.prepareStatement(sqlStatement);
                int index = 1;
                stmt.setString(index++, "C");
                stmt.setString(index++, "ST");
                stmt.setString(index++, "2");
                stmt.setString(index++, "2");
                stmt.setString(index++, "ST");
                stmt.setString(index++, "2");
                stmt.setString(index++, "2");
                stmt.setString(index++, "ST");
                stmt.setString(index++, "2");
                stmt.setString(index++, "2");
                rs = stmt.executeQuery();

                // Runs only once: the inner loop consumes every row and the break follows it.
                while(true) {
                    while(rs.next()) {
                        // Columns 1 to 5 are header data and 6 to 11 are line data, so each branch
                        // leaves index pointing at column 6.
                        index = 1;
                        long currentCustomerID = rs.getLong(index++);
                        // On the first row, a header is built from columns 2 to 5, and the code
                        // then falls through to read the line columns.
                        if (statementDTO.getCustomerID() == 0L) {
                            statementDTO = new StatementDTO();
                            statementDTO.setCustomerID(currentCustomerID);
                            statementDTO.setInvoiceID(rs.getLong(index++));
                            statementDTO.setStatementNumber(rs.getLong(index++));
                            // The header date is converted with ABSDateUtils, while line dates use
                            // ABSMobileUtils with the RA app code and the caller's raVersion.
                            statementDTO.setStatementDate(ABSDateUtils.fromLocalDateToLong(rs.getObject(index++, LocalDate.class)));
                            statementDTO.setPrebilledAmount(rs.getDouble(index++));
                        } else if (statementDTO.getCustomerID() <= 0L || statementDTO.getCustomerID() == currentCustomerID) {
                            // same customer: skip the header columns
                            index = 6;
                        } else {
                            // When the customer changes, the previous statement receives its
                            // collected lines and is stored, and a fresh line list and header are
                            // started. For example, rows for customers 7, 7 and 9 produce two
                            // statements, the first with two lines.
                            statementDTO.setStatementLineList(statementLineDTOList);
                            statementDTOList.add(statementDTO);
                            statementLineDTOList = new ArrayList();
                            statementDTO = new StatementDTO();
                            statementDTO.setCustomerID(currentCustomerID);
                            statementDTO.setInvoiceID(rs.getLong(index++));
                            statementDTO.setStatementNumber(rs.getLong(index++));
                            statementDTO.setStatementDate(ABSDateUtils.fromLocalDateToLong(rs.getObject(index++, LocalDate.class)));
                            statementDTO.setPrebilledAmount(rs.getDouble(index++));
                        }

                        StatementLineDTO statementLineDTO = new StatementLineDTO();
                        statementLineDTO.setId(rs.getLong(index++));
                        statementLineDTO.setStatementID(rs.getLong(index++));
                        statementLineDTO.setTransactionDate(ABSMobileUtils.fromLocalDateToLongForMobile(rs.getObject(index++, LocalDate.class), MobileAppCode.RA, raVersion));
                        statementLineDTO.setDebitCredit(rs.getString(index++));
                        statementLineDTO.setAmount(rs.getDouble(index++));
                        statementLineDTO.setStatementLineDesc(rs.getString(index++));
                        statementLineDTOList.add(statementLineDTO);
                    }

                    // The last customer's statement is never stored inside the loop, so it is
                    // stored here. With no rows at all, nothing is added and an empty list is
                    // returned.
                    if (statementDTO.getCustomerID() != 0L) {
                        statementDTO.setStatementLineList(statementLineDTOList);
                        statementDTOList.add(statementDTO);
                    }
                    break;
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                DbUtils.close(rs, stmt);
            }

            return statementDTOList;
        } else {
            return null;
        }
    }


    /**
     * Returns the invoice number of a processed statement in the session's current business unit
     * whose end date equals cutOffDate for this bill-to customer. When delToCustomerID is
     * positive, the match is further restricted to that delivery customer. Returns 0 when nothing
     * matches or the query fails. The join with STATEMENTLINE excludes statements without lines,
     * and only the first row returned is used, in no set order.
     */
    @Override
    public long getDelToCustomerExistingStatement(long billToCustomerID, long delToCustomerID, Date cutOffDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long statementNumber = 0L;

        try {
            String sqlStatement = "select IH.INVOICENUMBER\n  from INVOICEHEADER IH\n  join STATEMENTLINE SL\n    on IH.INVOICEHEADER_ID = SL.INVOICEHEADER_ID\n where IH.STATUS_ID = ?\n   and IH.DOCUMENTTYPE = ?\n   and IH.INVOICEBUSINESSUNIT_ID = ?\n   and IH.ENDDATE = ?\n   and IH.BILLTOCUSTOMER_LINK_ID = ?\n";
            if (delToCustomerID > 0L) {
                sqlStatement = sqlStatement + "   and IH.DELTOCUSTOMER_LINK_ID = ?";
            }

            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            // The status ID is resolved through AppServer from type "ST" and code "2" with the
            // session locale, instead of joining the STATUS table.
            stmt.setLong(index++, AppServer.getInstance().getStatusID("ST", "2", this.getSession().getLocale()));
            stmt.setString(index++, "2");
            stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(index++, cutOffDate);
            stmt.setLong(index++, billToCustomerID);
            if (delToCustomerID > 0L) {
                // This is the last parameter, so index is not advanced.
                stmt.setLong(index, delToCustomerID);
            }

            rs = stmt.executeQuery();
            if (rs.next()) {
                statementNumber = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return statementNumber;
    }

}

package obvatia.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Fills the parameters of an invoice appendix report (the report of an InvoiceAppendix, e.g. the
 * list of delivered items behind an invoice) when it is exported on the server, and tells whether
 * the appendix has anything to show: an invoice without lines has no appendix.
 */
@Service
@Scope("prototype")
@AbsTransactional
public class PrintAppendixesReportsUtilsServer {

    /**
     * The appendix counts as empty when this gives 0.
     */
    private static final String SQL_COUNT_LINES =
            "select count(*) from INVOICELINE where INVOICEHEADER_ID = ?";

    /**
     * @param ren                  the report
     * @param appendixType         the InvoiceAppendix type
     * @param ih                   the invoice
     * @param bu                   the business unit that exports
     * @param languageCode         language of the texts
     * @param language             the language itself
     * @param filterOnCustLanguage only lines in the customer's language
     * @param weightUnit           the WEIGHTUNIT system setting
     * @param reportRunID          run of prepared report data; -1 for none
     * @param companyShortName     the company (customer code) the layout is for
     * @return whether the appendix has records (false: nothing to export)
     */
    public boolean fillReportParameters(ReportEngineNew ren, int appendixType, InvoiceHeader ih, BusinessUnit bu,
            String languageCode, Language language, boolean filterOnCustLanguage, String weightUnit, long reportRunID,
            String companyShortName) throws ServerArchipelException {
        // All parameters are set before the count, so the report holds them even when false is
        // returned.
        ren.setParameter("{?PARAM_INVOICEHEADERID}", String.valueOf(ih.getID()));
        ren.setParameter("{?PARAM_APPENDIXTYPE}", String.valueOf(appendixType));
        // A missing business unit or language is passed as -1.
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(bu == null ? -1L : bu.getID()));
        // Null texts are passed as "", since every parameter is a string.
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode == null ? "" : languageCode);
        ren.setParameter("{?PARAM_LANGUAGE_ID}", String.valueOf(language == null ? -1L : language.getID()));
        // Passed as "true" or "false".
        ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(filterOnCustLanguage));
        ren.setParameter("{?PARAM_WEIGHTUNIT}", weightUnit == null ? "" : weightUnit);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        ren.setParameter("{?PARAM_COMPANY}", companyShortName == null ? "" : companyShortName);
        // ih must not be null, as its ID is read here and above.
        return countInvoiceLines(ih.getID()) > 0;
    }

    private long countInvoiceLines(long invoiceHeaderID) throws ServerArchipelException {
        // The connection of the current transaction. It is not closed here; only the statement and
        // the result set are.
        Connection con = Transaction.getConnection();
        try (PreparedStatement stmt = con.prepareStatement(SQL_COUNT_LINES)) {
            stmt.setLong(1, invoiceHeaderID);
            try (ResultSet rs = stmt.executeQuery()) {
                // count(*) returns one row; the 0 covers the case of no row at all.
                return rs.next() ? rs.getLong(1) : 0L;
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e, "Counting the lines of invoice " + invoiceHeaderID);
            // If handle returns instead of throwing, the 0 makes the appendix count as empty.
            return 0L;
        }
    }
}

/*
 * Marks each customer in an inactivate-customer request as lost business, in one transaction that
 * is committed only after every entry is handled. For each entry it resolves the customer number
 * to an ID, loads the customer, works out the inactive and flag start dates, and resolves the
 * optional lost-reason and competitor codes. It then passes a LostBusiness record to
 * contractService.recordLostBusiness. Failures become ABSWebServiceException codes, which roll
 * back the whole request and produce an ERROR response. The finally block builds the response XML
 * when logging is on and writes the web service log, even after the reissue early return.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.LostBusiness;
import obvatia.bl.webservice.process.ProcessInactivateCustomer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp;
import obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerRequest;
import obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerType;

import java.sql.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSWebSrvInactivateCustomer extends InterfaceBOSGenericWebSrv {

    /**
     * Returns either the reissue value or the response built in the finally block; when
     * createWebServiceLog is false and there is no reissue value, the empty string is returned.
     */
    @AbsTransactional(doCommit = true)
    public String inactivateCustomer(InactivateCustomerRequest inactivateCustomer, ABSServiceHeader header)
            throws ServerArchipelException {
        /* this method Inactivates Customer and sets Inactive Date */
        String returnCode = "";
        // codeError and codeAdittion stay empty on success and are filled from the caught
        // exception; the log writer receives them together with returnCode.
        String codeError = "";
        String codeAdittion = "";
        String response = "";
        // One Customer instance serves every request entry; each iteration sets its ID and calls
        // loadInfo on it before it is passed to recordLostBusiness.
        Customer cust = new Customer();
        // -1 means no code was supplied; when the LostBusiness is built, it becomes a null lost
        // reason or a null competitor.
        long lostReasonID = -1;
        long competitorID = -1;
        Date dateInactive = null;
        Date flagStartDate = null;
        // Taken once per call, so every entry is compared against, and by default inactivated at,
        // the same instant.
        Date curentDate = new Date(System.currentTimeMillis());

        try {
            returnCode = "OK";

            initializeWebServiceForUsage(this.hasWS_CUSTOMER, ABSModules.WS_CUSTOMER);

            // A non-null reissue value is returned unchanged, but the finally block still runs and
            // logs with returnCode OK and empty error codes.
            String returnReissueVal = reIssue(header);
            if (returnReissueVal != null) {
                return returnReissueVal;
            }

            List customers = inactivateCustomer.getInactivateCustomer();

            Iterator customersIt = customers.iterator();
            while (customersIt.hasNext()) {
                InactivateCustomerType custType
                        = (InactivateCustomerType) customersIt.next();
                // Reset per entry so that a lost reason or competitor from the previous customer
                // does not carry into this one.
                lostReasonID = -1;
                competitorID = -1;

                try {
                    // Looks up CUSTOMER_ID in the CUSTOMER table by CUSTOMERNUMBER, using the
                    // request's customer number converted to a Long.
                    long customerID = HelperService.getIDByCode(
                            "CUSTOMER",
                            "CUSTOMERNUMBER",
                            "CUSTOMER_ID",
                            Long.valueOf(custType.getCustomerNumber()));

                    cust.setID(customerID);
                    pdCustomer.loadInfo(cust);

                    Date customerInactiveDate = cust.getDateInactive();
                    // A customer whose stored inactive date lies before the current time is
                    // rejected with CUS002.
                    if (ABSDateUtils.compareSQLDates(customerInactiveDate, curentDate) < 0) {
                        throw new ABSWebServiceException("CUS002", "", "");
                    }
                } catch (ServerArchipelException ex) {
                    // A levelLog of 2 suppresses the log entry; in every case the caller receives
                    // CUS001 for a failed lookup or load.
                    if (levelLog != 2) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, "");

                    }
                    throw new ABSWebServiceException("CUS001", "", "");
                }
                if (custType.getDateInactive() != null) {
                    DateTimeStamp dateInactiveReq = custType.getDateInactive();

                    int year = dateInactiveReq.getYear().intValue();
                    int month = dateInactiveReq.getMonth().intValue();
                    int day = dateInactiveReq.getDay().intValue();
                    // Only year, month and day are read without a null check; missing time parts
                    // default to 0, so a date with only year, month and day becomes midnight of
                    // that day.
                    int minutes = (dateInactiveReq.getMinutes() != null) ? dateInactiveReq.getMinutes().intValue() : 0;
                    int hour = (dateInactiveReq.getHours() != null) ? dateInactiveReq.getHours().intValue() : 0;
                    int seconds = dateInactiveReq.getSeconds() != null ? dateInactiveReq.getSeconds().intValue() : 0;
                    int miliseconds = (dateInactiveReq.getMilliseconds() != null) ? dateInactiveReq.getMilliseconds().intValue() : 0;

                    validateDateTimeStamp(year, month, day, minutes, hour, seconds, miliseconds);

                    dateInactive = ABSDateUtils.getDate(year, month, day, hour, minutes, seconds, miliseconds);
                } else if (custType.getDateInactive() == null) {
                    // With no inactive date in the request, the customer is inactivated as of the
                    // call time.
                    dateInactive = curentDate;
                }

                /* get the lostReasonId and competitorID */
                if (custType.getLostReasonCode() != null) {
                    try {
                        // The GAINLOSTREASON row must match both the code and LOSTREASON 'Y'; a
                        // lookup failure is reported as CUS082.
                        lostReasonID = HelperService.getIDByCode(
                                "GAINLOSTREASON",
                                "GAINLOSTREASON_ID",
                                2,
                                new String[]{"CODE", "LOSTREASON"},
                                new String[]{custType.getLostReasonCode(), "Y"});
                    } catch (ServerArchipelException e) {
                        if (levelLog != 2) {
                            ExceptionHandlerServer.handleWithLogOnly(e, "");
                        }
                        throw new ABSWebServiceException("CUS082", "", "");
                    }
                }
                if (custType.getLostCompetitorCode() != null) {
                    try {
                        // The competitor is looked up by CODE, and a lookup failure is reported as
                        // CUS083.
                        competitorID = HelperService.getIDByCode(
                                "COMPETITOR",
                                "CODE",
                                "COMPETITOR_ID",
                                new String(custType.getLostCompetitorCode()));
                    } catch (ServerArchipelException e) {
                        if (levelLog != 2) {
                            ExceptionHandlerServer.handleWithLogOnly(e, "");
                        }
                        throw new ABSWebServiceException("CUS083", "", "");
                    }
                }
                /* get the FlagStartDate
                  * if it is left out of the request, it inherits the InactiveDate (dateInactive)
                  * when flag items is set, otherwise the ABS max date is used
                  */
                if (custType.getFlagStartDate() != null) {
                    DateTimeStamp flagStartDateReq = custType.getFlagStartDate();

                    int year = flagStartDateReq.getYear().intValue();
                    int month = flagStartDateReq.getMonth().intValue();
                    int day = flagStartDateReq.getDay().intValue();
                    int minutes = (flagStartDateReq.getMinutes() != null) ? flagStartDateReq.getMinutes().intValue() : 0;
                    int hour = (flagStartDateReq.getHours() != null) ? flagStartDateReq.getHours().intValue() : 0;
                    int seconds = flagStartDateReq.getSeconds() != null ? flagStartDateReq.getSeconds().intValue() : 0;
                    int miliseconds = (flagStartDateReq.getMilliseconds() != null) ? flagStartDateReq.getMilliseconds().intValue() : 0;

                    validateDateTimeStamp(year, month, day, minutes, hour, seconds, miliseconds);
                    flagStartDate = ABSDateUtils.getDate(year, month, day, hour, minutes, seconds, miliseconds);
                } else if (custType.getFlagStartDate() == null) {
                    // isSetFlagItems tells an absent flag apart from false. Only an explicit true
                    // copies dateInactive: FlagItems true with no FlagStartDate gives a flag start
                    // equal to the inactive date. An absent or false flag leaves null, which is
                    // replaced by the ABS max date below.
                    if (custType.isSetFlagItems() && custType.isFlagItems()) {
                        flagStartDate = dateInactive;
                    } else {
                        flagStartDate = null;
                    }
                }

                try {
                    LostBusiness lb = new LostBusiness();
                    // The whole customer is recorded as lost, and the dates are stored as the long
                    // values that LostBusiness takes.
                    lb.setLostCompleteCustomer(true);
                    lb.setLinactiveDate(ABSDateUtils.fromDateToLong(dateInactive));
                    lb.setLostReason((lostReasonID != -1) ? new GainLostReason(lostReasonID) : null);
                    lb.setCompetitor((competitorID != -1) ? new Competitor(competitorID) : null);
                    lb.setMarkAllWearersAsInactive(custType.isInactivateWearers());
                    lb.setLflagStartDate((flagStartDate != null) ? ABSDateUtils.fromDateToLong(flagStartDate) : ABSDateUtils.fromDateToLong(ABSDateUtils.getABSMaxDate()));

                    contractService.recordLostBusiness(
                            null, cust, lb);
                } catch (Exception e) {
                    // Any failure in recordLostBusiness is rewrapped with the code Error and the
                    // original message as extra text, so it reaches the caller through the
                    // ABSWebServiceException branch.
                    throw new ABSWebServiceException("Error", "", " Error while processing recordLostBusiness() method : " + e.getMessage());
                }
            }
            // Committed once after all entries; an exception on any entry skips this line, and the
            // catch blocks roll back the transaction, including the work for earlier entries.
            Transaction.commit();
        } catch (ABSWebServiceException webEx) {
            Transaction.rollback();
            // The exception's message and additional message become the error code and the extra
            // text of the response.
            codeError = webEx.getMessage();
            codeAdittion = webEx.getAditionalErrorMessage();
            returnCode = "ERROR";
        } catch (Exception ex) {
            Transaction.rollback();
            codeError = "Error";
            codeAdittion = " Error in processing";
            returnCode = "ERROR";
            // Unexpected exceptions are logged whatever levelLog is, unlike the coded failures
            // above.
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
        } finally {
            if (createWebServiceLog) {
                try {
                    // The response XML is built only when createWebServiceLog is set; otherwise
                    // response stays empty.
                    response = ProcessInactivateCustomer.convertToXML();
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                }
            }
            try {
                // Failures while writing the log or the response are logged and swallowed, so they
                // do not replace the result of the call.
                setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, response);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        return response;
    }
}

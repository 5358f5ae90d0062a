/*
 * Answers an external request for the product groups served at one customer's delivery point
 * within a date range, and returns them as XML. processExtServiceDays resolves the customer,
 * delivery point and language from the request. For each matching standard delivery line it asks
 * DeliverySchemeProcedures for a yearly visit scheme, and checkVisitSchemeForDelivery tests
 * whether any scheduled day falls between the later of fromDate and today, and toDate. Groups
 * delivered in the past part of the range come from packing notes and are appended after the
 * planned ones. Every failure becomes an error code written in the finally block.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.webservice.process.ProcessExtServiceDays;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.extservicedaysrequest.ExtServiceDaysRequest;
import obvatia.webservice.generated.xmlbindings.extservicedaysrequest.ExtServiceDaysType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup a new instance of this service.
 */
@Service()
@Scope("prototype")
public class InterfaceBOSExtServiceDays extends InterfaceBOSGenericWebSrv
{

	protected IPDNonBusinessDay pdNonBusinessDay;

	@AbsTransactional(doCommit = true)
	public String processExtServiceDays(ExtServiceDaysRequest request, ABSServiceHeader header) throws ServerArchipelException
	{
		String codeError = "";
		String returnCode = "";
		String codeAdittion = "";
		String response = "";
		// Today's date is the boundary between planned visits, searched from today on, and past
		// deliveries, read from packing notes.
		Date currentDate = new java.sql.Date(System.currentTimeMillis());

		Customer customer = null;
		long languageID = -1;
		languageID = session.getCurrentLanguage().getID();
		DeliveryPoint devp = null;
		long custID = -1;

		// Stays empty when the request has no ExtServiceDays element or when any error occurs; the
		// caller then gets an empty string and the error codes are logged in finally.
		String xmlResponse = response;
		try
		{
			returnCode = "OK";
			if (!isRetrieveMode(header, -1))
				throw new ABSWebServiceException("ABS006");

			ExtServiceDaysType esd = request.getExtServiceDays();
			if (esd != null)
			{
				Date fromDate = convertFromDateTimaStampToDate(esd.getFromDate());
				Date toDate = convertFromDateTimaStampToDate(esd.getToDate());
				try
				{
					// The customer number is parsed with Long.valueOf. A non-numeric value raises
					// NumberFormatException, which is only logged below, so customer stays null
					// and the request still fails with CUS001.
					custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(esd.getCustomerNumber()));
					customer = new Customer(custID);
				}
				catch (ExhaustedResultSetException sae)
				{
					throw new ABSWebServiceException("CUS001");
				}
				catch (Exception ex)
				{
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
				if (customer == null)
					throw new ABSWebServiceException("CUS001");

				try
				{
					// The delivery point is looked up by its code within this customer only, so a
					// code that exists only under another customer is not found here.
					long devpid = HelperService.getIDByCode("DELIVERYPOINT", "DELIVERYPOINT_ID", "CODE", esd.getDeliveryPointCode(), "CUSTOMER_ID",
							Long.valueOf(custID));
					devp = new DeliveryPoint(devpid);
					pdDeliveryPoint.loadInfo(devp);
				}
				catch (ExhaustedResultSetException sae)
				{
					throw new ABSWebServiceException("CUS005");
				}

				catch (Exception ex)
				{
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
				if (devp == null)
					throw new ABSWebServiceException("CUS005");
				// Without a language code the session language read at the start of the method is
				// kept; a code that cannot be resolved raises CUS019.
				if (esd.isSetLanguageCode() && esd.getLanguageCode() != null)
				{
					try
					{
						languageID = HelperService.getIDByCode("LANGUAGES", "CODE", "LANGUAGE_ID", esd.getLanguageCode());
					}
					catch (ExhaustedResultSetException sae)
					{
						throw new ABSWebServiceException("CUS019");
					}
					catch (Exception ex)
					{
						ExceptionHandlerServer.handleWithLogOnly(ex, "");
					}
				}
				if (languageID == -1)
					throw new ABSWebServiceException("CUS019");
				
				DeliverySchemeProcedures dsp =  Main.getBean(DeliverySchemeProcedures.class); 
				// Only standard delivery lines that match the delivery point as of today are
				// considered.
				List<StandardDeliveryLine> sdlList = pdStandardDeliveryLine.getMatchingSDLForDeliverypoint(devp.getID(), currentDate, languageID);
				StandardDeliveryLine sdl = null;
				Map<Integer, List<Integer>> hmCalc = null;
				List<ProductGroup> pgPlanned = new ArrayList<ProductGroup>(); 
				
				if (sdlList != null)
				{
					for (Iterator<StandardDeliveryLine> itSdl = sdlList.iterator(); itSdl.hasNext();)
					{
						sdl = itSdl.next();
						pdStandardDeliveryLine.fillAllAmounts(sdlList, sdl.getID());
						// A fromDate in the past is replaced by today. The scheme is computed per
						// calendar year, so a range running from year Y into Y+1 calls
						// calculateVisitScheme twice for each line.
						Date fromDateCalc = ABSDateUtils.compareSQLDates(fromDate, currentDate) <= 0 ? currentDate : fromDate;
						int fromYear = ABSDateUtils.getYearNumber(fromDateCalc);
						int toYear = ABSDateUtils.getYearNumber(toDate);
						for (int y = fromYear; y <= toYear; y++)
						{
							hmCalc = dsp.calculateVisitScheme(custID, sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getID(), y, sdl, languageID);
							if (checkVisitSchemeForDelivery(y, hmCalc, fromDateCalc, toDate))
							{
								// List.contains relies on ProductGroup equality, so a group served
								// by several lines or years is added only once.
								if (!pgPlanned.contains(sdl.getProductListPerDistrPoint().getProduct().getProductGroup() ))
									pgPlanned.add(sdl.getProductListPerDistrPoint().getProduct().getProductGroup());
							}
						}
					}
				}
				List<ProductGroup> pgPast = new ArrayList<ProductGroup>();
				// When the whole range is on or before today, packing notes cover fromDate to
				// toDate; when it straddles today they cover fromDate to today; a range starting
				// today or later leaves pgPast empty.
				if (ABSDateUtils.compareSQLDates(toDate, currentDate) <= 0)
				{
					pgPast = pdPackingNote.getVisitedDaysForDeliveryPoint(devp.getID(), fromDate, toDate, languageID);					
				}
				else
				   if ((ABSDateUtils.compareSQLDates(fromDate, currentDate) < 0 ) 	&& (ABSDateUtils.compareSQLDates(currentDate, toDate) <= 0))  
				   {	pgPast = pdPackingNote.getVisitedDaysForDeliveryPoint(devp.getID(), fromDate, currentDate, languageID);					 
				   }
	
				// The copy leaves pgPast untouched. Planned groups are removed from it and the
				// rest appended, so planned [A, B] and past [B, C] give [A, B, C].
				ArrayList<ProductGroup> pgPastCopy = new ArrayList<ProductGroup>(pgPast);
				pgPastCopy.removeAll(pgPlanned);
				pgPlanned.addAll(pgPastCopy);
				xmlResponse = ProcessExtServiceDays.convertResponseToXML(pgPlanned, devp, languageID);
				
			}

		}
		catch (ABSWebServiceException webEx)
		{
			// Validation failures keep their own code, such as CUS001 or ABS006, plus any extra
			// text, and the transaction is rolled back.
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage();
			returnCode = "ERROR";
			Transaction.rollback();

		}
		catch (Exception ex)
		{
			// Any other exception reports the generic code Error with the exception message, is
			// logged, and rolls back.
			codeError = "Error";
			codeAdittion = " Error in processing " + ex.getMessage();
			returnCode = "ERROR";
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
			Transaction.rollback();
		}
		finally
		{
			try
			{
				// Also runs on success, logging OK with empty codes; a failure here is only
				// logged, so the XML or empty string is still returned.
				setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, null);
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		return xmlResponse;
	}

	// Weeks 0 and 54 stand for the last week of the previous year and the first week of the next year
	public boolean checkVisitSchemeForDelivery(int year, Map<Integer, List<Integer>> hm, Date fromDate, Date toDate)
	{

		// The week count of the year decides whether week 53 exists; in a 52-week year every day
		// of week 53 is skipped.
		int nrWeeks = ABSDateUtils.getWeeksInYear(year);

		// The map is keyed by week number 0 to 54, and each entry holds seven values indexed by
		// ABS day 1 to 7, minus one. Week 0 is skipped when missing; the other weeks are read
		// directly.
		for (Integer i = 0; i <= 54; i++)
		{
			if (i == 0 && hm.get(i) == null)
				continue;
			for (Integer j = 1; j <= 7; j++)
			{

				if (i == 53 && nrWeeks < 53)
					continue;

				// Each day gets a fresh calendar, and getTime resolves the day of week, week of
				// year and year into a date, so the result follows the calendar's own week
				// numbering rules.
				Calendar cal = ABSCalendar.getInstance();

				cal.set(Calendar.DAY_OF_WEEK, ABSDateUtils.fromABSToJavaDayOfWeek(j));

				if (i == 54)
				{
					cal.set(Calendar.WEEK_OF_YEAR, 1);
					cal.set(Calendar.YEAR, year + 1);
				}
				else if (i == 0)
				{
					// Week 0 resolves to the last week of the previous year, using that year's
					// week count.
					cal.set(Calendar.WEEK_OF_YEAR, ABSDateUtils.getWeeksInYear(year - 1));
					cal.set(Calendar.YEAR, year - 1);
				}
				else
				{
					cal.set(Calendar.WEEK_OF_YEAR, i);
					cal.set(Calendar.YEAR, year);
				}

				Date date = new java.sql.Date(cal.getTime().getTime());

				int checkNo = hm.get(i).get(j - 1);
				// Only weeks 1 to 53 can match: a value of 1 on a day within the range returns
				// true at once, while weeks 0 and 54 are resolved but never counted.
				if (checkNo == 1 && i != 54 && i != 0)
				{
					// fromDate and toDate are both included.
					if (ABSDateUtils.compareSQLDates(fromDate, date) <= 0 && (ABSDateUtils.compareSQLDates(date, toDate) <= 0))
					{
						return true;
					}
				}

			}
		}

		// No scheduled day of this year's scheme falls inside the range.
		return false;
	}

}

/*
 * Scheduled plant process that writes a log of delivery schemes for inactive customers. run opens
 * the log file, reads the DELIVERYDAYS_US setting and writes a header. It then fetches the
 * customer delivery-day rows for the plant and writes a block for each customer with one line per
 * row. A trailer with the count of OK lines comes last. The setting must be read before the fetch,
 * because its value is passed to the query. logHeader must run before the loop, because it resets
 * the linesOk counter that the loop and the trailer share.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessInactivateCustomerDeliverySchemes implements MethodObject
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessInactivateCDS_Res");
	/**
	 * Captured when the bean is created; logHeader uses it to print the user's name.
	 */
	private Session session = AppServer.getCurrentSession();
	private boolean settingDeliveryDaysUS;
	/**
	 * Counts the customer and scheme groups written to the log; logHeader resets it and logTrailer
	 * reports it.
	 */
	private long linesOk;
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
	private static final String TAB = "\t";
	private static final String COLON = ":";
	private static final String SEPARATOR = "-------------------------------------------------------------------------------------------------------------------";
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	public void run(PlantProcess plantProcess) throws Exception
	{
		ScheduledProcessLogFile log = null;
		try
		{
			long absLogProcessJobID = -1L;
			AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();
			if (absLogProcessJob != null)
			{
				absLogProcessJobID = absLogProcessJob.getID();
			}
			log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(), ABSStringUtils.getTimestampToString(plantProcess.getLastRun()), "",
					0, absLogProcessJobID, ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant()), null);
			//Read all settings
			readSystemSettings(plantProcess.getPlant());
			log.addMessageLinePlusNewLine("");
			//Print Header			
			logHeader(log);
			
			//Main process
			List<Customer> allCustomers;
			// Called through self(this) rather than on this directly; the target method carries a
			// committing REQUIRES_NEW transaction annotation.
			allCustomers = self(this).deleteDeliverySchemeForInactivateCustomers(plantProcess);

			if (allCustomers != null && !allCustomers.isEmpty())
			{
				Iterator<Customer> it = allCustomers.iterator();
				Customer cust = null;
			
				// Starting at -1 makes the first row open a new customer block, as long as no real
				// customer ID is -1.
				long prevCustID = -1;
				long prevDeliverySchemeID = -1;
				while (it.hasNext())
				{
					cust = it.next();
					// A customer gets a single header only if its rows arrive next to each other;
					// if its rows are split, the header and the count repeat each time its ID
					// comes back. Example rows (customer 7, value 1), (7, 1), (7, 2), (9, 3):
					// customer 7 opens a block and linesOk becomes 1, the second row adds nothing,
					// value 2 differs so linesOk becomes 2, and customer 9 opens a block to make
					// 3.
					if (prevCustID != cust.getID())
					{
						log.addMessageLinePlusNewLine(res.getString("msgCustomerNumber") + COLON + TAB + cust.getNumber() + TAB + res.getString("msgCustomerName")
								+ COLON + TAB + cust.getName());
						log.addMessageLinePlusNewLine(res.getString("msgInactivateCDS") + COLON);
						linesOk++;
					}
					else
					{
						if (cust.getContractWeeksLeft()!= prevDeliverySchemeID)
						{
							linesOk++;
						}
					}

					// Each row prints getExtraname1 and the weekday name taken from
					// getCustInterfaceID cast to int.
					log.addMessageLinePlusNewLine(cust.getExtraname1() + TAB + ABSDateUtils.getDayOfTheWeek((int)cust.getCustInterfaceID()));
					prevCustID = cust.getID();
					prevDeliverySchemeID = cust.getContractWeeksLeft();
				}
				
			}

			// Print Trailer
			logTrailer(log);
		}
		catch (Exception ex)
		{
			// The error line is added to the log and the same exception is rethrown to the caller.
			log.addMessageLinePlusNewLine(res.getString("msgError"));
			throw ex;
		}
		finally
		{
			// Failures while closing the log are only logged, so they never replace an exception
			// already thrown from the try block.
			try
			{
				if (log != null)
				{
					log.end();
				}
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
	}
	/**
	 * Returns the rows that getCustomerDeliveryDaysForLogForProcessInactivateCustDS gives for the
	 * plant ID and the US delivery-days flag; the annotation asks for a new transaction that is
	 * committed.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public List<Customer> deleteDeliverySchemeForInactivateCustomers(PlantProcess plantProcess) throws ServerArchipelException
	{
		return pdCustomerDeliveryScheme.getCustomerDeliveryDaysForLogForProcessInactivateCustDS(plantProcess.getPlant().getID(), settingDeliveryDaysUS);
	}
	public void logHeader(ScheduledProcessLogFile log) throws Exception
	{
		Date currentDate = new Date(ABSCalendar.getInstance().getTime().getTime());

		log.addMessageLinePlusNewLine(res.getString("msgProcess"));
		log.addMessageLinePlusNewLine(res.getString("msgStartDateTime") + COLON + TAB + sdf.format(currentDate));
		log.addMessageLinePlusNewLine(res.getString("msgUser") + COLON + TAB + session.getSysUserProfile().getName());
		log.addMessageLinePlusNewLine("");
		// Resetting here ties the counter to the run that wrote this header.
		linesOk = 0;
	}

	public void logTrailer(ScheduledProcessLogFile log) throws Exception
	{
		Date currentDate = new Date(ABSCalendar.getInstance().getTime().getTime());
		log.addMessageLinePlusNewLine(SEPARATOR);
		log.addMessageLinePlusNewLine(res.getString("msgOkLines") + TAB + linesOk);
		log.addMessageLinePlusNewLine(res.getString("msgEndDateTime") + COLON + TAB + sdf.format(currentDate));
		log.addMessageLinePlusNewLine("");
	}

	public void readSystemSettings(Plant plant) throws Exception
	{
		try
		{
			// If reading the setting fails, the error is logged and the flag falls back to false
			// so the process still runs.
			settingDeliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(plant, "DELIVERYDAYS_US");

		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgError_getting_systemSetting") + " DELIVERYDAYS_US");
			settingDeliveryDaysUS = false;
		}
	}
}

/*
 * Creates process-job log records and writes log text to the database through the four data-access
 * fields. createAbsLogProcessJobObject builds a job from a creation context, falling back to the
 * session for plant and workstation, and stores it. createAbsLogProcessJobPart stores a part under
 * a job, and writeAbsProcessLogLineToDB stores message lines under a part given by its id.
 * writeGeneralLogMessage writes a standalone log entry with an optional stack trace. Both message
 * writers split text into rows of at most 1000 characters, and the write methods are marked to run
 * in a new transaction that is committed.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobLine;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")	
@AbsTransactional
public class LogProcessJob implements MethodObject
{
	/**
	 * Used only for the error text logged when a part's job cannot be loaded.
	 */
	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	/**
	 * The session is taken when the instance is built, and prototype scope gives each instance the
	 * session current at that moment. The methods read the user, plant and workstation from it.
	 */
	protected Session session = AppServer.getCurrentSession();
	private IPDAbsLogProcessJob										pdAbsLogProcessJob;
	private IPDAbsLogProcessJobLine									pdAbsLogProcessJobLine;
	private IPDAbsLogProcessJobPart									pdAbsLogProcessJobPart;
	private IPDAbsLog pdAbsLog;
		
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public AbsLogProcessJob createAbsLogProcessJobObject(ContextAbsLogProcessJobCreation contextAbsLogProcessJob)
	{
		// If any step below throws, the method returns null instead of a partly built job. The
		// dialog and mobile device lookups catch their own errors, so an unknown code only leaves
		// that reference unset.
		AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob();
		try
		{
			setDialogForContextAbsLogProcessJob(contextAbsLogProcessJob, absLogProcessJob);
			setMobileDeviceForContextAbsLogProcessJob(contextAbsLogProcessJob, absLogProcessJob);
			setPlantForContextAbsLogProcessJob(contextAbsLogProcessJob, absLogProcessJob);
			setPlantProcessForContextAbsLogProcessJob(contextAbsLogProcessJob, absLogProcessJob);
			setWorkstationForContextAbsLogProcessJob(contextAbsLogProcessJob, absLogProcessJob);
			// Both timestamps start as the creation time, so a job that is never updated shows no
			// duration.
			absLogProcessJob.setStartTimestamp(new Timestamp(System.currentTimeMillis()));
			absLogProcessJob.setEndTimestamp(new Timestamp(System.currentTimeMillis()));
			absLogProcessJob.setSystemUserID(session.getSysUserProfile().getSystemUserID());
			// The id returned by create is set back on the object so callers can attach parts and
			// lines to it.
			long absLogProcessJob_id = pdAbsLogProcessJob.create(absLogProcessJob);
			absLogProcessJob.setID(absLogProcessJob_id);			
						
		} catch (Exception ex)
		{
			absLogProcessJob = null;
		}			
		return absLogProcessJob;		
	}

	/**
	 * The plant process is set only for a positive id; zero or a negative id leaves the field as
	 * it was.
	 */
	public void setPlantProcessForContextAbsLogProcessJob(
			ContextAbsLogProcessJobCreation contextAbsLogProcessJob,
			AbsLogProcessJob absLogProcessJob)
	{
		if (contextAbsLogProcessJob.getPlantProcessID() > 0)
			absLogProcessJob.setPlantProcess(new PlantProcess(contextAbsLogProcessJob.getPlantProcessID()));
	}

	/**
	 * The context id wins if it is positive. Otherwise the session's workstation is used if it has
	 * a positive id, and otherwise the workstation is set to null. Example: context id 0 with
	 * session workstation 12 gives workstation 12.
	 */
	public void setWorkstationForContextAbsLogProcessJob(
			ContextAbsLogProcessJobCreation contextAbsLogProcessJob,
			AbsLogProcessJob absLogProcessJob)
	{
		if (contextAbsLogProcessJob.getWorkstationID() > 0)
			absLogProcessJob.setWorkstation(new Workstation(contextAbsLogProcessJob.getWorkstationID()));
		else if (session.getWorkstation() != null && session.getWorkstation().getID() > 0)
			absLogProcessJob.setWorkstation(new Workstation(session.getWorkstation().getID()));
		else
			absLogProcessJob.setWorkstation(null);
	}

	/**
	 * A non-positive context plant id falls back to the plant of the session's current business
	 * unit.
	 */
	public void setPlantForContextAbsLogProcessJob(
			ContextAbsLogProcessJobCreation contextAbsLogProcessJob,
			AbsLogProcessJob absLogProcessJob)
	{
		if (contextAbsLogProcessJob.getPlantID() > 0)
			absLogProcessJob.setPlant(new Plant(contextAbsLogProcessJob.getPlantID()));
		else
			absLogProcessJob.setPlant(new Plant(session.getCurrentBusinessUnit().getPlant().getID()));
	}

	/**
	 * A null code skips the lookup. A code not found in MOBILEDEVICE is only logged and leaves the
	 * device unset, so job creation carries on.
	 */
	public void setMobileDeviceForContextAbsLogProcessJob(
			ContextAbsLogProcessJobCreation contextAbsLogProcessJob,
			AbsLogProcessJob absLogProcessJob)
	{
		if (contextAbsLogProcessJob.getMobileDeviceCode() != null)
		{
			try
			{
				long mobileDeviceID = HelperService.getIDByCode(
						"MOBILEDEVICE", "CODE", "MOBILEDEVICE_ID",
						contextAbsLogProcessJob.getMobileDeviceCode());
				absLogProcessJob.setMobileDevice(new MobileDevice(
						mobileDeviceID));
			} catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,
						"MOBILE DEVICE CODE not found "
								+ contextAbsLogProcessJob
										.getMobileDeviceCode());
			}
		}
	}

	/**
	 * Follows the same pattern as the mobile device lookup, but against the DIALOGS table.
	 */
	public void setDialogForContextAbsLogProcessJob(
			ContextAbsLogProcessJobCreation contextAbsLogProcessJob,
			AbsLogProcessJob absLogProcessJob)
	{
		if (contextAbsLogProcessJob.getDialogCode() != null)
		{
			try
			{
				long dialog_id = HelperService.getIDByCode("DIALOGS", "CODE",
						"DIALOG_ID", contextAbsLogProcessJob.getDialogCode());
				absLogProcessJob.setDialog(new Dialogs(dialog_id));
			} catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "DIALOG CODE not found "+contextAbsLogProcessJob.getDialogCode());
			}
		}
	}
	
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public AbsLogProcessJobPart createAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart)
	{		
		// The parent job is loaded first so the part carries its data; a load failure is only
		// logged and creation goes on. If create throws, the exception is swallowed and the same
		// object is returned without a new id.
		long absLogProcessJobPart_id = -1;
		try
		{
			try
			{
				pdAbsLogProcessJob.loadInfo(absLogProcessJobPart.getAbsLogProcessJob());
			} catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,res.getString("msgErrorDialogID"));				
			} 		
			absLogProcessJobPart.setSystemUserID(session.getSysUserProfile().getID());
			absLogProcessJobPart_id = pdAbsLogProcessJobPart.create(absLogProcessJobPart);
			absLogProcessJobPart.setID(absLogProcessJobPart_id);
			
		} catch (Exception ex)
		{
			absLogProcessJobPart_id = -1;
		}
		return absLogProcessJobPart;		
	}
	
	
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID)
	{
		try
		{
		// Failures are only logged, so the caller never sees an error from this method.
		pdAbsLogProcessJob.updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
		}catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex,"Error");	
		}		
	}
	
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void writeAbsProcessLogLineToDB(long absLogProcessJobPartID, String msg, int priority) throws ServerArchipelException
	{
		// Nothing is written for a non-positive part id or a null or empty message. A priority of
		// -1 becomes 1.
		if (absLogProcessJobPartID > 0 && msg != null && !"".equals(msg))
		{
			if (priority == -1)
				priority = 1;
				
			// One line object is reused: each create call gets it with the message replaced by the
			// next chunk.
			AbsLogProcessJobLine absLogProcessJobLine =  new AbsLogProcessJobLine();
			absLogProcessJobLine.setPriority(priority);
			absLogProcessJobLine.setAbsLogProcessJobPart(new AbsLogProcessJobPart(absLogProcessJobPartID));
			absLogProcessJobLine.setSystemUserID(session.getSysUserProfile().getID());

			String remaining = msg;
			int remainingLength = remaining.length();
			int maxLength = 1000;
			boolean prevSplit = true; // To avoid writing empty-content messages
			// Example: a 2500-character message gives two 1000-character rows in the loop and a
			// 500-character tail, three rows in all. Exactly 2000 characters gives one loop row
			// and a 1000-character tail, because the loop runs only while more than 1000 remain.
			while (remainingLength > maxLength)
			{				
				if (remainingLength > maxLength)
				{
					String chunk = remaining.substring(0, maxLength);
					remaining = remaining.substring(maxLength, remaining.length());
					absLogProcessJobLine.setMessage(chunk);
					prevSplit = true;
				} else
				{
					/*
					 * avoiding to write an empty message as last step when message length is multiple of maxLength
					 */ 
					if (! prevSplit)
						absLogProcessJobLine.setMessage("");
					prevSplit = false;
				}
				pdAbsLogProcessJobLine.create(absLogProcessJobLine);
				remainingLength = remaining.length();
			}
			// A whitespace-only tail is dropped, so a short blank message writes no row.
			if (remaining != null && remaining.trim().length() > 0)
			{
				absLogProcessJobLine.setMessage(remaining);
				pdAbsLogProcessJobLine.create(absLogProcessJobLine);
			}
		}
	}
	
	/**
	 * Loads a job by id; errors from loadInfo reach the caller.
	 */
	public AbsLogProcessJob getAbsLogProcessJob(long absLogProcessJobID) throws ServerArchipelException
	{
		AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob(absLogProcessJobID);
		pdAbsLogProcessJob.loadInfo(absLogProcessJob);
		return absLogProcessJob;
	}
	
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void writeGeneralLogMessage(int priority, String line, Throwable thr) throws ServerArchipelException
	{
		// The source is written as the server name and port joined by a colon.
		String logSource = AppServer.getInstance().getApplicationServerName() + ":" + AppServer.getInstance().getApplicationServerPort();
		
		AbsLog absLog = new AbsLog();
		// The plant is set only when the whole session chain exists and the plant id is positive;
		// otherwise the entry has no plant.
		if (session != null && session.getCurrentBusinessUnit() != null 
				&& session.getCurrentBusinessUnit().getPlant() != null && session.getCurrentBusinessUnit().getPlant().getID() > 0)
			absLog.setPlant(session.getCurrentBusinessUnit().getPlant());
		else
			absLog.setPlant(null);	
		absLog.setLogType(1);
		absLog.setLogSource(logSource);
		absLog.setPriority(priority);
		absLog.setMessage(line);
		if (thr != null)
		{
			// The stack trace object points back to its log entry. The same entry, trace included,
			// is passed to every create below, so each chunk row carries it.
			absLog.setAbsLogStackTrace(new AbsLogStackTrace());
			absLog.getAbsLogStackTrace().setStackTrace(ABSStringUtils.formatStackTrace(thr));
			absLog.getAbsLogStackTrace().setAbsLog(absLog);
		}
		absLog.setSystemUserID(session.getSysUserProfile().getID());
		
		// A null message is stored as an empty string. The tail check below then skips it unless
		// a throwable is given, in which case one row carries the stack trace.
		if (absLog.getMessage() == null)
			absLog.setMessage("");
		/*
		 * Messages longer than maxLength are written as several rows
		 */
		String remaining = absLog.getMessage();
		int remainingLength = remaining.length();
		int maxLength = 1000;
		boolean prevSplit = true; // To avoid writing empty-content messages
		// Splitting works as in writeAbsProcessLogLineToDB: 1000-character chunks while more than
		// 1000 remain, then the tail.
		while (remainingLength > maxLength)
		{			
			
			if (remainingLength > maxLength)
			{
				String chunk = remaining.substring(0, maxLength);
				remaining = remaining.substring(maxLength, remaining.length());
				absLog.setMessage(chunk);
				prevSplit = true;
			} else
			{
	
				/*
				 * avoiding to write an empty message as last step when message length is multiple of maxLength
				 */ 
				if (! prevSplit)
					absLog.setMessage("");
				prevSplit = false;
			}
			pdAbsLog.create(absLog);
			remainingLength = remaining.length();
		}
		// The identity test holds only when the loop took no chunk, because the message field
		// still holds the original string. After chunking, a blank tail is dropped even when a
		// throwable is given.
		if (remaining != null && (remaining.trim().length() > 0 || (thr != null && absLog.getMessage() == remaining)))
		{
			absLog.setMessage(remaining);
			pdAbsLog.create(absLog);
		}
	}	
}

/*
 * Builds the ScheduledProcessLogFile for a plant process. After construction, the message bundle
 * is loaded in the current session's language. init must then be called before getProcessingLog
 * returns anything other than null.
 */
package obvatia.bl.scan;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScheduledProcessLogFileCreator {
	
	ScheduledProcessLogFile processingLog;
	private ABSResourceBundle res;
	
	@PostConstruct
	private void initialize() {
		// A current session must exist when the bean is created, and each prototype instance loads
		// its own bundle.
		res = ABSResourceBundle.getBundle("ScheduledProcess_Res",
				ABSStringUtils.getLocale(AppServer.getCurrentSession()
						.getCurrentLanguage().getCode()));
	}
		
	
	/**
	 * Get the result of scheduled process
	 * @return the processing log
	 */
	public ScheduledProcessLogFile getProcessingLog() {
		return processingLog;
	}
	

	public void init(PlantProcess plantprocess) throws ServerArchipelException {
		long absLogProcessJobID = -1;

		if (plantprocess == null)
			throw new ServerArchipelException(res
					.getString("msgCannotCreateLog"));
		
		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
		// A plant setting below zero or equal to 1 keeps job ID -1 and that setting unchanged. Any
		// other value is replaced by 2 or 0 from the log job when one exists, and is kept when
		// there is none.
		if (settingLogDestination<0 || settingLogDestination==1){
			//AbsLogProcessJob and absLogProcessJobID - ignored
		}else{
			AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
			
			if(absLogProcessJob!=null){
			
				absLogProcessJobID = absLogProcessJob.getID();
				settingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
			}
			 
		}
		
		processingLog = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
				ABSStringUtils.getTimestampToString(plantprocess.getLastRun()),
				null, 0, absLogProcessJobID, settingLogDestination);
		// The log is opened with an empty line and is not ended here, so the caller must end it.
		processingLog.addMessageLinePlusNewLine("");
	}	
}

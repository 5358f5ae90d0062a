/*
 * Runs a scheduled process with a log. The two-argument runProcess gets a log from a new
 * ScheduledProcessLogFileCreator bean, passes it to the three-argument runProcess, and always
 * calls endLog afterwards. The three-argument form checks its inputs, lets the processor stop the
 * run through validateSettings, and then calls execute. A ServerArchipelException from any of
 * these steps is written to the log and handed to ExceptionHandlerServer.
 */
package obvatia.bl.scan;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScheduledProcessRunnerWithLog implements MethodObject, IScheduledProcessRunner{
	
	private ABSResourceBundle res;

	@PostConstruct
	private void initialize() {
		res = ABSResourceBundle.getBundle("ScheduledProcess_Res",
				ABSStringUtils.getLocale(AppServer.getCurrentSession()
						.getCurrentLanguage().getCode()));
	}
	
	/**
	 * Run scheduled process with creation of log file
	 */
	@Override
	public void runProcess(PlantProcess plantProcess, IScheduledProcessProcessor processor) throws ServerArchipelException {

		ScheduledProcessLogFile log = null;
		try {
			log = this.getLog(plantProcess);
			this.runProcess(plantProcess, processor, log);
		} finally {
			// endLog also runs when getLog throws. log is then still null, and endLog does
			// nothing.
			this.endLog(log);
		}
	}
	
	public ScheduledProcessLogFile getLog(PlantProcess plantProcess) throws ServerArchipelException{
		// The creator is fetched from the container on every call, so each run gets its own
		// prototype creator and its own log.
		ScheduledProcessLogFileCreator logCreator = Main.getBean(ScheduledProcessLogFileCreator.class);
		logCreator.init(plantProcess);
		return logCreator.getProcessingLog();
	}
	
	@Override
	public void runProcess(PlantProcess plantProcess, IScheduledProcessProcessor processor, ScheduledProcessLogFile log) throws ServerArchipelException {
		try{
			if (log == null)
				throw new ServerArchipelException(
						res.getString("msgNoLogFileCreated"));
			if (plantProcess == null)
				throw new ServerArchipelException(
						res.getString("msgNoPlantProcess"));
	
			if (processor == null)
				throw new ServerArchipelException(
						res.getString("msgDefineOperation"));
			// A false result ends the run quietly: nothing is executed and nothing is logged here.
			if(!processor.validateSettings(plantProcess, log)) return;
			
			processor.execute(plantProcess, log);
		} catch (ServerArchipelException e) {
			// log is null here only when the first check failed, so the error can then only go to
			// the handler.
			if (log != null)
				log.addMessageLinePlusNewLine(res.getString("msgError") + " " + e.getMessage(), 3);
			ExceptionHandlerServer.handle(e, res.getString("msgError"));
		}		
	}	
	
	public void endLog(ScheduledProcessLogFile log) throws ServerArchipelException {
		if(log!=null) log.end(true);
	}
}

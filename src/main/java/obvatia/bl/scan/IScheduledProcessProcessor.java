package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ServerArchipelException;

/**
 * A scheduled plant process run through ScheduledProcessRunnerWithLog: its settings are checked
 * first, and only when they are valid is it executed, both writing to the process log file.
 */
public interface IScheduledProcessProcessor {

  /** Checks the settings the process needs; false (with the reason in the log) stops the run. */
  public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException;

  /** Runs the process for the plant of plantProcess. */
  public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException;
}

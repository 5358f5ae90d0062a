package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ServerArchipelException;

/**
 * Runs a scheduled plant process through its IScheduledProcessProcessor: the settings are validated
 * first and the process is executed only when they are valid, both logging to the process log file.
 */
public interface IScheduledProcessRunner {

  /** Runs the process with a log file of its own. */
  public void runProcess(PlantProcess plantProcess, IScheduledProcessProcessor processor) throws ServerArchipelException;

  /** Runs the process writing to the given log file. */
  public void runProcess(PlantProcess plantProcess, IScheduledProcessProcessor processor, ScheduledProcessLogFile log) throws ServerArchipelException;
}

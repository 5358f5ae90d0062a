package obvatia.exceptions;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.LogProcessJob;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * Connects {@link ExceptionHandlerServer#writeMessageToDatabase} to the database log: when the
 * Spring context creates this bean it registers itself, and each message is written by
 * LogProcessJob.writeGeneralLogMessage (a new transaction) as an ABSLOG row.
 */
@Component
public class AbsLogMessageWriter implements ExceptionHandlerServer.DatabaseMessageWriter, InitializingBean {

    @Override
    public void afterPropertiesSet() {
        // Runs once Spring has built the bean, which makes this instance the database writer.
        ExceptionHandlerServer.setDatabaseMessageWriter(this);
    }

    @Override
    public void writeMessage(int priority, String message, Throwable thr) throws Exception {
        // Looks the job up on each call rather than once. Any exception from it goes back to the
        // caller.
        Main.getBean(LogProcessJob.class).writeGeneralLogMessage(priority, message, thr);
    }
}

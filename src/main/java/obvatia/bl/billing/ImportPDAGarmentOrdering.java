/*
 * Logging helpers that send a message to an optional progress listener and an optional RALogFile,
 * skipping whichever is null. Plain messages are written at priority 1 and errors at priority 3.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ImportPDAGarmentOrdering implements MethodObject {

	public static final String CRLF = "\r\n";
	private RALogFile log;

	Date currentDate;
	Date dateForUpdate;

	public void writeMsgInLog(String msg, ProxyCallbackProgressListener proxyPL) {
		if (proxyPL != null) {
			proxyPL.setMessage(msg);
		}

		if (log != null) {
			log.write(msg, 1);
		}
	}

	public void writeErrInLog(String msg, ProxyCallbackProgressListener proxyPL) {
		if (proxyPL != null) {
			proxyPL.setErrorMessage(msg);
		}

		if (log != null) {
			log.write(msg, 3);
		}
	}

	/**
	 * Writes only to the log, at a priority the caller chooses.
	 */
	public void writeInLog(String msg, int priority) {
		if (log != null) {
			log.write(msg, priority);
		}
	}

}

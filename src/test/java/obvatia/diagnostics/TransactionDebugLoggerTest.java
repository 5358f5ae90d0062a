/*
 * Turns on the executed-transactions log to a file with a unique name, runs one parameterized
 * select in a transaction, then turns logging off and reads the file. The file is taken from
 * ExceptionHandlerServer after enableLogging, and it is read only after logging is disabled.
 */
package obvatia.diagnostics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.TransactionDebugParameters;
import obvatia.dal.Transaction;
import obvatia.dal.transactiondebug.TransactionDebugLogger;
import obvatia.exceptions.ExceptionHandlerServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * The transaction log of a diagnostics session without details: the grouped statements are
 * written when the logging is terminated.
 */
class TransactionDebugLoggerTest {

	@Test
	void groupedStatementsAreWrittenAtTerminationWhenDetailsAreOff() throws Exception {
		ServerTestSupport.start();
		TransactionDebugParameters tdp = new TransactionDebugParameters();
		tdp.setSysUser("");
		tdp.setShowGroupedMaxEntries(500);
		TransactionDebugLogger logger = TransactionDebugLogger.getInstance();
		// The nanoTime suffix gives each run its own log file, which is deleted once it has been
		// read.
		logger.enableLogging(true, null, "ExecutedTransactionsLog_t" + System.nanoTime() + ".log", true, tdp);
		File log = ExceptionHandlerServer.getExecutedTransactionsLogFile();
		try {
			ServerTestSupport.inTransaction(() -> {
				try (PreparedStatement s = Transaction.getConnection().prepareStatement("select count(*) from PLANT where PLANT_ID = ?")) {
					s.setLong(1, 104001);
					try (ResultSet rs = s.executeQuery()) {
						return rs.next();
					}
				}
			});
		} finally {
			// This is in finally so logging is switched off even when the transaction fails.
			logger.enableLogging(false);
		}
		String text = Files.readString(log.toPath());
		log.delete();
		assertTrue(text.contains("Grouped statements, completed"), text);
		// The logged statement shows the bound value in place of the placeholder, and the whole
		// log text is the failure message.
		assertTrue(text.contains("PLANT_ID = 104001"), text);
	}
}

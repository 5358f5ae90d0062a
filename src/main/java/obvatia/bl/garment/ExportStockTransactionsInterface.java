/*
 * Exports stock transactions to CSV files, one per business unit, for a plant. The plant comes
 * from a scheduled plant process or from the session's current business unit. Plant settings
 * supply the export directory and the numeric options passed to the data layer. Each unit's file
 * is filled by pdStockTransaction's purchase-order and other-transaction exports, plus price
 * changes on scheduled runs. Each step reports to _Ok and _Failed log files for scheduled runs and
 * to a progress listener when a callback is given. A file whose unit exported no lines is deleted.
 */
package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh instance, with its own session and bundle read at
 * construction.
 */
@Service
@Scope("prototype")
public class ExportStockTransactionsInterface implements MethodObject {
	private ABSResourceBundle res;
	private Session session = AppServer.getCurrentSession();
	private IPDStockTransaction pdStockTransaction;
	/**
	 * True when the server's database code matches CustomerCode.VEN. This changes how
	 * business-unit codes appear in file names.
	 */
	private boolean databaseCodeVEN;

	public ExportStockTransactionsInterface() {
		// Messages use the session language with the JVM default country.
		res = ABSResourceBundle.getBundle(
				"ServerMessages_Res",
				new Locale(session.getCurrentLanguage().getCode().toLowerCase(),
						Locale.getDefault().getCountry()));
		databaseCodeVEN = CustomerCode.VEN.getCode().equals(AppServer.getInstance().getDatabaseCode());
	}
	
	/**
	 * Reads a plant setting as a long and falls back to 0. A null value also writes a line to
	 * logFailed when one is given. Any exception, including a non-numeric value such as "abc",
	 * returns 0 without logging, while "15" returns 15.
	 */
	private long getValueSystemSetting(Plant p, String systemSetting, ScheduledProcessLogFile logFailed) {
		String systemSettingPrice;
		try {
			systemSettingPrice = AppServer.getInstance().getStringSettingValue(p, systemSetting);
				if (systemSettingPrice != null) {
					return Long.parseLong(systemSettingPrice);
					} else {
						if (logFailed != null) {
							logFailed.addMessageLine(
								res.getString("msgError_getting_system")
								+ " " + systemSetting);
						}
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
		
	}

	/**
	 * manual marks a user-started run. startdate and endDate bound the transactions passed to the
	 * data layer. pl is an optional callback that gets progress messages. plantprocess is null for
	 * non-scheduled runs, and then no log files are written.
	 */
	public void exportStockTransactions(PlantProcess plantprocess,
			boolean manual, Date startdate, Date endDate, CallbackObject pl)
			throws ServerArchipelException {
		ScheduledProcessLogFile logOk = null;
		ScheduledProcessLogFile logFailed = null;
		File exportFile = null;
		BufferedWriter buf = null;
		String msgError = "";
		String expExactPriceChange = "";
		ProxyCallbackProgressListener proxyPL = null;
		long expExactPriceDiff = 0;
		long expExactPO = 0;
		long expExactStockCorrection = 0;
		long expExactReceive = 0;
		long expExactSales = 0;
		long expExactIssue = 0;
		long expExactReturnToStock = 0;
		long expExactMoveStock = 0;
		long expExactRagFromStock = 0;
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		long exportedLines = 0;
		try {
			
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			// Both log files share the process log name and last-run timestamp and differ only by
			// the _Ok and _Failed suffix.
			if (plantprocess != null) {
				logOk = new ScheduledProcessLogFile(
						plantprocess.getProcess().getLogFileName(),
						ABSStringUtils.getTimestampToString(plantprocess
								.getLastRun()), "_Ok",
						3,
						ScheduledProcessLogFile.getSettingLogDestination(plantprocess
								.getPlant()));
				logFailed = new ScheduledProcessLogFile(
						plantprocess.getProcess().getLogFileName(),
						ABSStringUtils.getTimestampToString(plantprocess
								.getLastRun()), "_Failed",
						3,
						ScheduledProcessLogFile.getSettingLogDestination(plantprocess
								.getPlant()));
				logOk.addMessageLine("");
			}
			String exportDirName = null;
			Plant p = null;
			try {
				if (plantprocess != null) {
					p = plantprocess.getPlant();
				} else {
					p = session.getCurrentBusinessUnit().getPlant();
				}
				// Without a plant nothing is exported; the finally block still ends the logs and
				// the listener.
				if (p == null) {
					if (logFailed != null) {
						logFailed.addMessageLine(res
								.getString("msgError_getting_system")
								+ " EXPDIREXACT");
					}
					return;
				}

				exportDirName = AppServer.getInstance().getStringSettingValue(
						p, "EXPDIREXACT");
			} catch (Exception ex) {
				if (logFailed != null) {
					logFailed.addMessageLine(res.getString("msgPlantErr"));
				}
				ExceptionHandlerServer.handle(ex, " ");
				return;
			}
			try {
				// Each option that is missing or unreadable becomes 0 and is still passed on. A
				// failure while reading the price-change setting is handled and the export
				// continues.
				expExactPriceDiff = getValueSystemSetting(p, "EXPEXACTPRICEDIF", logFailed);
				expExactPO = getValueSystemSetting(p, "EXPEXACTPURCHASEORDER", logFailed);
				expExactStockCorrection = getValueSystemSetting(p, "EXPEXACTSTOCKCORRECTION", logFailed);
				expExactReceive = getValueSystemSetting(p, "EXPEXACTRECEIVE", logFailed);
				expExactSales = getValueSystemSetting(p, "EXPEXACTSALES", logFailed);
				expExactIssue = getValueSystemSetting(p, "EXPEXACTISSUE", logFailed);
				expExactReturnToStock = getValueSystemSetting(p, "EXPEXACTRETURNTOSTOCK", logFailed);
				expExactMoveStock = getValueSystemSetting(p, "EXPEXACTMOVESTOCK", logFailed);
				expExactRagFromStock = getValueSystemSetting(p, "EXPEXACTRAGFROMSTOCK", logFailed);
				expExactPriceChange = AppServer.getInstance()
						.getStringSettingValue(p, "EXPEXACTPRICECHANGE");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, " ");
			}
			ArrayList businessUnitList = pdStockTransaction
					.getBusinessUnitsForExport(p);
			Iterator it = businessUnitList.iterator();
			BusinessUnit bu = null;
			String exportFileName = null;
			String buCode = "";
			File dir = null;
			while (it.hasNext()) {
				bu = (BusinessUnit) it.next();
				// For the VEN database, unit codes 1 and 2 become IJ and R in the file name, and
				// other codes are used as they are.
				if (databaseCodeVEN) {
					if ("1".equals(bu.getCode())) {
						buCode = "IJ";
					} else if ("2".equals(bu.getCode())) {
						buCode = "R";
					} else {
						buCode = bu.getCode();
					}
				} else {
					buCode = bu.getCode();
				}
				// The hh pattern is a 12-hour clock, so unit IJ at 14:05:09 on 3 March 2024 gives
				// STOCKTRANSIJ_20240303_020509.csv.
				exportFileName = "STOCKTRANS" + buCode + "_" + DateTimeFormatter.ofPattern("yyyyMMdd_hhmmss").format(LocalDateTime.now()) + ".csv";
				dir = new File(exportDirName);
				// Creates the directory and any missing parents. If that fails, the IOException
				// ends the whole loop.
				if (!dir.isDirectory()) {
					boolean folderCreated = dir.mkdirs();
					if (!folderCreated)
						throw new IOException("Failed to create file!");
				}
				exportFile = new File(dir.getPath() + File.separatorChar
						+ exportFileName);
				// If the writer cannot be opened, the error is reported and the method returns, so
				// the remaining business units are not exported.
				try {
					buf = new BufferedWriter(new FileEncodingWriter(exportFile));
				} catch (Exception ex) {
					if (logFailed != null) {
						logFailed.addMessageLine(res
								.getString("msgFail_to_create_export_file")
								+ " " + exportFile.getPath());
					}
					if (proxyPL != null) {
						proxyPL.setErrorMessage(res
								.getString("msgFail_to_create_export_file")
								+ " " + exportFile.getPath());
					}
					ExceptionHandlerServer.handle(ex, " ");
					if (proxyPL != null) {
						proxyPL.endProcess(session);
					}
					return;
				}
				if (logOk != null) {
					logOk.addMessageLine(res.getString("msgOkCreateFile") + " "
							+ exportFile.getPath());
				}
				if (proxyPL != null) {
					proxyPL.setMessage(res.getString("msgOkCreateFile") + " "
							+ exportFile.getPath());
				}
				// Plain assignment resets the line count for each business unit; the following
				// exports add to it.
				exportedLines = pdStockTransaction.exportPOTransaction(p,
						startdate, endDate, res, buf, logFailed,
						exportFile.getPath(), manual, proxyPL, expExactPriceDiff, expExactPO, bu.getID());
				
				exportedLines += pdStockTransaction.exportOtherTransaction(p,
						startdate, endDate, res, buf, logFailed,
						exportFile.getPath(), manual, proxyPL, expExactStockCorrection, 
						expExactReceive,
						expExactSales,
						expExactIssue,
						expExactReturnToStock,
						expExactMoveStock,
						expExactRagFromStock, 
						bu.getID());
				// price changes are only exported by the scheduled run
				if (!manual && expExactPriceChange != null && !"".equals(expExactPriceChange)) {
					// Runs only on a scheduled run and only when EXPEXACTPRICECHANGE has a
					// non-empty value.
					exportedLines += pdStockTransaction.exportPriceChangeTransaction(startdate, res, 
							buf, logFailed,	exportFile.getPath(), p, expExactPriceChange, bu.getID());
				}
				if (logOk != null) {
					logOk.addMessageLine(res.getString("msgExportCountLines")
							+ exportedLines);
					logOk.addMessageLine(res
							.getString("msgOkExportStockTransaction"));
				}
				if (proxyPL != null) {
					proxyPL.setMessage(res.getString("msgExportCountLines")
							+ exportedLines);
					proxyPL.setMessage(res
							.getString("msgOkExportStockTransaction"));
				}
				// The writer is closed before the possible delete, so an empty file is removed
				// with no handle open on it.
				if (buf != null) {
					buf.close();
				}
				if (exportedLines == 0 && exportFile != null) {
					exportFile.delete();
				}
			}	
		} catch (ServerArchipelException | IOException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {

				// Repeats the close and the zero-line delete for the last file when the loop exits
				// early. It then ends both logs and the listener in every case.
				if (buf != null) {
					buf.close();
				}
				if (exportedLines == 0 && exportFile != null) {
					exportFile.delete();
				}
				if (logFailed != null) {
					logFailed.end();
				}
				if (logOk != null) {
					logOk.end();
				}
				if (proxyPL != null) {
					proxyPL.endProcess(session);
				}

			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

		}
	}

}

/*
 * Builds a text file of bundle stickers for a list of bundle barcodes and hands it to the printing
 * engine. The constructor reads per-plant settings for the export charset and the print batch
 * path, and prepares the date, time and number formats. printStickers loads each bundle, drops any
 * whose primary ID is longer than 8 characters, writes one sticker block per bundle through
 * printSticker, renames the file and prints it only if at least one sticker was written. An
 * optional progress listener receives messages and bar steps throughout.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Time;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class PrintBundleStickersLavantex implements MethodObject{

	public static final String EMPTY = "";
	public static final String CRLF = "\r\n";
	public static final String CR = "\r";
	public static final String LF = "\n";
	private static final String TAB = "\t";
	private static final String BLANK = " ";
	/**
	 * Batch file name handed to the printing engine together with printBatchPath.
	 */
	public static final String BAT_FILE_NAME_BUNDLE_STICKER = "PRINTBUNDLE.BAT";
	
	private ProxyCallbackProgressListener proxyPL;
	private String printFileName; 
	private File directory = null;
	private Charset asciiCharset;
	protected String charsetName="";
	private FileOutputStream fos;
	private OutputStreamWriter osw;
	
	/**
	 * Session taken once at construction; every plant, workstation and language lookup in this
	 * class goes through it.
	 */
	private Session session = AppServer.getCurrentSession();

	private SimpleDateFormat df;
	private SimpleDateFormat tf;
	private NumberFormat nf0;
	
	private IPDUniqueBundle pdUniqueBundle;
	private IPDLanguage pdLanguage;
	
	ABSResourceBundle res;
	
	private String printBatchPath = null;

	public PrintBundleStickersLavantex() {
		printFileName = "BundleSticker";
		printFileName = ABSFileUtils.getReportFileNameTemp(printFileName, session.getWorkstation().getCode());
		df = new SimpleDateFormat("dd/MM-yyyy");
		// "hh" is the 12-hour clock with no AM/PM marker, so a bundle stamped 14:30 prints as
		// 02:30.
		tf = new SimpleDateFormat("hh:mm");
		// Integer-only formatting without grouping: 1234.6 becomes "1235" and 12000 stays "12000",
		// not "12,000".
		nf0 = NumberFormat.getInstance();
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		nf0.setParseIntegerOnly(true);
		nf0.setGroupingUsed(false);
		
		res = ABSResourceBundle.getBundle("PrintingBundleLabels_Res");

		int chset = 0;
		try {
			// If the setting cannot be read, 0 is used and still goes through
			// getCharsetForSystemSetting, so a charset is always chosen.
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer
					.handleWithLogOnly(ex, res.getString("msgErrSysSetting") + " " + "EXPORTCHARSET");
			chset = 0;
		}
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		// Charset.forName throws for an unknown name, which would fail construction.
		asciiCharset = Charset.forName(charsetName);
		
		// path of the print batch files
		try {
			printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit()
					.getPlant(), "PRINTBATCHPATH");
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");
			// A null path is passed on unchanged to the printing engine.
			printBatchPath = null;
		}
		
	}

	/**
	 * Writes the stickers of the given bundles into a print file and prints it.
	 * 
	 * @param pl
	 * @param idList - bundle barcodes
	 * @param buID
	 * @throws ServerArchipelException
	 */
	public void printStickers(CallbackObject pl, ArrayList idList, long buID) throws ServerArchipelException {
		
		try {
			// With no callback, proxyPL stays null and every progress call below is skipped.
			if (pl != null) {
				proxyPL = new ProxyCallbackProgressListener(pl);
			} else {
				proxyPL = null;
			}

			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			

			directory = new File(ABSFolders.getInstance().getPrintJobsFolder(
					session.getCurrentBusinessUnit().getPlant().getCode()));
			
			File file = new File(directory, printFileName);
			// createNewFile leaves an existing file alone; since the file then exists, the stream
			// below opens in append mode, so leftover content is kept.
			file.createNewFile();
			

			fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
			osw = new OutputStreamWriter(fos,asciiCharset);
			
			ArrayList list = new ArrayList();
			
			// get original data
			Language lang = session.getCurrentBusinessUnit().getPlant().getLanguage();
			// ID -1 stands in when the Italian language cannot be loaded; the bundle lookup still
			// runs with it.
			Language italianLanguage = new Language(-1L);

			try {
				italianLanguage = this.pdLanguage.getLanguageForCode("IT_IT");
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,"");
				italianLanguage = new Language(-1L);
			}
			
			int listSize = idList.size();
			// Barcodes that throw or return no bundle are dropped silently, so the progress bar
			// counts only bundles actually found.
			for (int k=0; k<listSize; k++) {
				String barcode = (String) idList.get(k);
				UniqueBundle ub = null;
				
				try {
					ub = this.pdUniqueBundle.getUniqueBundleForPrinting(buID,
							barcode, lang.getID(), italianLanguage.getID());
				}
				catch(Exception ex){
					ub = null;
				}
				if (ub != null) {
					list.add(ub);
				} 
			}
						
			if (proxyPL != null) {
				proxyPL.setNoOfUnitsBar(list.size());
			}

			
			// write sticker file
			Iterator it = list.iterator();
			int cou = 0;
			String sbuff;
			while (it.hasNext()) {
				UniqueBundle ub = (UniqueBundle) it.next();
				
				if (proxyPL != null) {
					String msg2 = res.getString("msgPrintingSticker")
							+ " " + ub.getPrimaryID();
					proxyPL.setMessage(msg2);	
				}
				
				// The sticker zero-pads the primary ID to 8 characters, so longer IDs are reported
				// and skipped; a 9-character ID logs an error quoting "9" but still advances the
				// bar.
				if (ub.getPrimaryID().length() > 8) {
					String msg = TAB + res.getString("errStickerLength") + " "
								+ nf0.format(ub.getPrimaryID().length()) + " "
								+ res.getString("errStickerLength2");
		            if (proxyPL != null) {
		              proxyPL.setErrorMessage(msg);
		            } else {
		              Exception e = new Exception(msg);
		              ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		            }
					
					it.remove();
					if (proxyPL != null)
						proxyPL.incrementBar();
					continue;
					}
				// cou counts only stickers actually written and decides below whether anything is
				// printed.
				cou++;
				sbuff = printSticker(ub, lang, italianLanguage);
				osw.write(sbuff);
				if (proxyPL != null)
					proxyPL.incrementBar();
					
				it.remove();
				}
			// Closed here so the file is complete before the rename; the finally block closes them
			// again.
			if (osw!=null) 
				osw.close();
			if (fos!=null)
				fos.close();
			// report total
			if(proxyPL != null) {
				String msgTotal = res.getString("msgTotal") + " "
						+ ABSStringUtils.LeftPad(nf0.format(cou),12,' ');
				proxyPL.setMessage(msgTotal);
				}
			// A ".~~~" suffix becomes ".TXT"; the renamed name is also what the printing engine
			// receives.
			printFileName = printFileName.replace(".~~~", ".TXT");
			File fdest = new File(directory, printFileName);
			file.renameTo(fdest);
			
			// The file is renamed even when empty, but printing is requested only when at least
			// one sticker was written.
			if (cou > 0) {
				// hand the sticker file to the printing engine
				PrintingEngineManager.printAsciiSticker(ExceptionHandlerServer.getErrorLog(),
						printBatchPath,
						PrintBundleStickersLavantex.BAT_FILE_NAME_BUNDLE_STICKER,
						session.getWorkstation().getCode(),
						printFileName,
						session.getCurrentBusinessUnit().getPlant().getCode());
			}

		} catch (ProcessCancelledException pce) {
			// Cancellation is logged and the method returns without rethrowing.
			ExceptionHandlerServer.handleWithLogOnly(pce, res.getString("msgCancel"));
			return;
		} catch (Exception ex) {
			// Other failures are shown on the listener and handled here, not passed to the caller.
			if(proxyPL != null)
				proxyPL.setErrorMessage(res.getString("msgError") + " " + ex.getMessage());
			ExceptionHandlerServer.handle(ex);
			return;
		} finally {
			// Runs on every path so the streams are closed and the listener's process is ended
			// even after an error.
			try {
				if (osw!=null) 
					osw.close();
				if (fos!=null)
					fos.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
			if(proxyPL != null) {
				proxyPL.endProcess(session);
			}
		}
	}
	
	/**
	 * Returns one sticker block: the form selector line, a "?" line, then eleven value lines in
	 * fixed order and the "P1" print command, each separated by CRLF. Missing values produce an
	 * empty line, so every value keeps its line position.
	 */
	private String printSticker(UniqueBundle ub, Language lang, Language italianLanguage) {
		String sbuf = "";
		String hlp = "";
		// Date and time come from the same timestamp, giving e.g. "05/03-2024" and "09:15".
		java.sql.Date date = new Date(ub.getTimestamp().getTime());
		java.sql.Time time = new Time(ub.getTimestamp().getTime());
		
		// one value per line, closed by the print command "P1"
		sbuf += "FR\"LAVA5\"";
		sbuf += CRLF + "?";
		
		sbuf += CRLF + ub.getProduct().getCode();
		
		if (ub.getProduct().getDescription(lang) != null &&
				ub.getProduct().getDescription(lang).getDescription() != null){
			sbuf += CRLF + ub.getProduct().getDescription(lang).getDescription();
		} else {
			sbuf += CRLF;
		}
		// Primary ID "123" becomes "00000123"; IDs longer than 8 were filtered out before.
		sbuf += CRLF + ABSStringUtils.LeftPad(ub.getPrimaryID(), 8, '0');
		
		sbuf += CRLF + nf0.format(ub.getQuantity());
		
		sbuf += CRLF + df.format(date);
		
		sbuf += CRLF + tf.format(time);
		
		hlp = AppServer.getInstance().getSysUserName(ub.getSystemUserID());
		// System user name cut to its first 3 characters; a null name is appended as "null".
		if (hlp != null && hlp.length() > 3) {
			hlp = hlp.substring(0, 3);
		}
		sbuf += CRLF + hlp;
		
		hlp = "";
		if (ub.getProduct().getProductGroup().getDescription(lang) != null &&
				ub.getProduct().getProductGroup().getDescription(lang).getDescription() != null) {
			hlp = ub.getProduct().getProductGroup().getDescription(lang).getDescription();
			// Product group description cut to 15 characters to fit the sticker.
			if (hlp.length() > 15) {
				hlp = hlp.substring(0, 15);
			}
		}
		sbuf += CRLF + hlp;
		
		if (ub.getProduct().getDescription(italianLanguage) != null &&
				ub.getProduct().getDescription(italianLanguage).getDescription() != null) {
			sbuf += CRLF + ub.getProduct().getDescription(italianLanguage).getDescription();
		} else {
			sbuf += CRLF ;
		}
		
		if (ub.getFinishingMethod() != null) {
			sbuf += CRLF + ub.getFinishingMethod().getCode();
		} else {
			sbuf += CRLF ;
		}

		sbuf += CRLF + "P1";

		sbuf += CRLF;
		
		return sbuf;
	}
	
	
	/**
	 * Null becomes empty, the text is cut to strLen, then trimmed and right-padded; ("ab  x", 3)
	 * gives "ab" padded to "ab ".
	 */
	private String formatString(String str, int strLen) {
		String hlp = str;
		if (hlp==null)
			hlp = "";
		if (hlp.length()>strLen)
			hlp = hlp.substring(0,strLen);
		hlp =  ABSStringUtils.rightPad(hlp.trim(), strLen, ' ');
		return hlp;
	}
	
	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
		// Same formatting with zero printed as digits, not spaces.
		return formatNumber( nr,  strLen,  leadZero, truncLeft, false);
	}
	
	/**
	 * Negative numbers become blank padding. For 12345 with width 3: truncLeft keeps "345",
	 * otherwise "123"; 7 with leadZero gives "007". Zero with ifZeroReturnSpace gives strLen
	 * spaces.
	 */
	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft, boolean ifZeroReturnSpace) {
		String hlp = String.valueOf(nr);
		if (nr == 0 && ifZeroReturnSpace) {
			return ABSStringUtils.LeftPad("", strLen, ' ');
		}
		if (nr < 0) {
			hlp = "";
		}
		hlp = hlp.trim();
		if (hlp.length() > strLen) {
			if (truncLeft) {
				hlp = hlp.substring(hlp.length() - strLen,hlp.length());
			} else {
				hlp = hlp.substring(0,strLen);
			}
		}
		if(leadZero) {
			hlp = ABSStringUtils.LeftPad(hlp, strLen, '0');
		} else {
			hlp = ABSStringUtils.LeftPad(hlp, strLen, ' ');
		}
		return hlp;
	}

}

/*
 * Writes the receive-in-stock history rows of one purchase order into a shuttle export file, one
 * fixed-width text line per row, and then marks those rows as exported. The constructor takes the
 * plant and language from the current session, loads the resource bundle and picks the output
 * charset from a plant setting. exportPurchaseOrders finds the export directory through another
 * plant setting and fetches the rows through pdReceiveInStockHistory. It builds each line with
 * formatString and formatNumber, and it removes the file if nothing ends up in it.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ExportPOKardexShuttle implements MethodObject {

	/**
	 * Static, so each constructor call replaces the bundle for every instance with one for the
	 * newest session's language.
	 */
	protected static ABSResourceBundle res;
	private static final String CRLF = "\r\n";
	private static final String SPACE = " ";
	private Charset asciiCharset;
	private String charsetName = "";
	private Session session;
	private Plant plant;
	private IPDReceiveInStockHistory pdReceiveInStockHistory;

	public ExportPOKardexShuttle() throws ServerArchipelException{
		session = AppServer.getCurrentSession();
		plant = session.getCurrentBusinessUnit().getPlant();
		int chset = 0;
		res = ABSResourceBundle.getBundle("ExportPOKardexShuttle_Res", ABSStringUtils.getLocale(
				session.getCurrentLanguage().getCode()));
		try {
			// If the setting cannot be read, the error is only logged and setting value 0 decides
			// the charset instead.
			chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " "
					+ "EXPORTCHARSET");
			chset = 0;
		}
		this.charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		// Charset.forName throws if the name derived from the setting is unsupported, so
		// construction fails rather than writing with a wrong encoding.
		asciiCharset = Charset.forName(charsetName);
	}

	/**
	 * Export the ReceiveInStockHistory of the given PurchaseOrderHeader to the shuttle file
	 * 
	 * @param purchaseOrderNo
	 *            PurchaseOrderHeader identification
	 * @return 1 when done, 0 when there is nothing to export, -2 when the export directory is unavailable
	 * @throws ServerArchipelException
	 * @throws IOException
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public long exportPurchaseOrders(long purchaseOrderNo) throws ServerArchipelException, IOException {

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		String dirPath = "";
		String fileName = "SHUTTLE_PO.EXP";
		File directory = null;
		File file = null;

		// Directory
		try {
			// A setting that cannot be read, or one that is null or blank, ends the export with -2
			// before any file is touched.
			dirPath = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRSTOCKHANDLING");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " "
					+ "EXPDIRSTOCKHANDLING");
			dirPath = null;
			return -2;
		}
		if (dirPath == null || "".equals(dirPath.trim())) {
			return -2;
		}
		// Make Folder
		HelperTools.makeFolder(dirPath);

		// Directory + Filename
		directory = new File(dirPath);
		file = new File(directory, fileName);

		try {
			// The return value is ignored, so an existing file is kept and only an IOException
			// aborts with -2.
			file.createNewFile();
		} catch (IOException ioe) {
			ExceptionHandlerServer.handleWithLogOnly(ioe, res.getString("msgDirectoryInvalid"));
			return -2;
		}

		// After createNewFile succeeds the file exists, so the flag makes new lines append to
		// earlier exports.
		fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
		osw = new OutputStreamWriter(fos, asciiCharset);
		try {

			ArrayList<ReceiveInStockHistory> rshList = pdReceiveInStockHistory
					.getCollectionForExportKardexShuttle(purchaseOrderNo);

			// Returning here still runs the finally block, which closes the streams and deletes
			// the file if it is still empty.
			if (rshList == null || rshList.isEmpty()) {
				return 0;
			}

			ReceiveInStockHistory rsh = null;
			PurchaseOrderHeader poh = null;
			String line;
			Iterator<ReceiveInStockHistory> itRSH = rshList.iterator();
			while (itRSH.hasNext()) {
				rsh = itRSH.next();
				poh = rsh
						.getPurchaseOrderHeader();
				// Each line has 174 characters plus CRLF, for example 6 for the supplier, then 3
				// and 6 blank columns, then 6 for the purchase order and the literal "J".
				line = "";
				// Right-aligned with zeros, so supplier 42 becomes "000042".
				line += formatString(String.valueOf(poh.getSupplier().getSupplierNumber()), 6, true, '0');
				line += formatString(SPACE, 3);
				line += formatString(SPACE, 6);
				line += formatString(String.valueOf(rsh.getPurchaseOrderNumber()), 6, true, '0');
				line += formatString("J", 1);
				line += formatString(rsh.getProduct().getCode(), 6);
				line += formatString(rsh.getProduct().getDescription(session.getCurrentLanguage()).getDescription(),
						30);
				line += formatString(rsh.getSizeDefinition().getCode(), 3);
				line += formatString(rsh.getQualityGrade().getCode(), 1);
				// A batch number of 1234 becomes "001234"; a negative one becomes "000000".
				line += formatNumber(poh.getExportBatchnumber(), 6, true, false);
				line += formatString(SPACE, 12);
				line += formatString(SPACE, 12);
				line += formatString(poh.getRemark(), 80);
				line += SPACE;
				line += "3" + CRLF;
				osw.write(line);
			}
			// Runs only after every line is written, so an IOException while writing skips marking
			// the rows as exported.
			pdReceiveInStockHistory.updateForExportKardexShuttle(purchaseOrderNo);
		} catch (IOException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				osw.close();
				fos.close();
				// Removes a file that received no lines.
				if (file.length() < 1)
					file.delete();
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		return 1;
	}

	/**
	 * Truncation happens before trimming, so for "  ABCDEFG" with width 6 the text is cut to "
	 * ABCD", trimmed to "ABCD", then padded to "ABCD  ".
	 */
	private static String formatString(String str, int strLen, boolean rightAlign, char filler) {
		String hlp = str;

		if (hlp == null) {
			hlp = "";
		}

		if (hlp.length() > strLen) {
			hlp = hlp.substring(0, strLen);
		}

		if (rightAlign) {
			hlp = ABSStringUtils.LeftPad(hlp.trim(), strLen, filler);
		} else {
			hlp = ABSStringUtils.rightPad(hlp.trim(), strLen, filler);
		}

		return hlp;
	}

	private static String formatString(String str, int strLen) {
		return formatString(str, strLen, false, ' ');
	}

	private static String formatString(String str, int strLen, char filler) {
		return formatString(str, strLen, false, filler);
	}

	/**
	 * Keeps the first digits when too long, so 12345678 with width 6 gives "123456".
	 */
	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
		String hlp = String.valueOf(nr);

		if (nr < 0) {
			hlp = "";
		}

		hlp = hlp.trim();

		if (hlp.length() > strLen) {

			if (truncLeft) {
				hlp = hlp.substring(hlp.length() - strLen, hlp.length());
			} else {
				hlp = hlp.substring(0, strLen);
			}
		}

		if (leadZero) {
			hlp = ABSStringUtils.LeftPad(hlp, strLen, '0');
		} else {
			hlp = ABSStringUtils.LeftPad(hlp, strLen, ' ');
		}

		return hlp;
	}

}

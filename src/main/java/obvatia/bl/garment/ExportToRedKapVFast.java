/*
 * Writes purchase orders out as text files for suppliers and picks the layout for each supplier.
 * exportOrders sorts the headers by the supplier's file layout. Layout 1 goes to
 * exportOrdersVFast, which appends fixed-width lines for every order to one IMPORD.TXT. Layout 2
 * goes to exportOrdersWebOrdering, which writes one comma-separated file per order. Both fetch
 * each order's lines through pdPurchaseOrderLine, build the text in a StringBuilder, report
 * progress to an optional listener, and count an order only when the shared poPrinted flag was set
 * while its text was built.
 */
package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each requester its own instance, which matters because poPrinted is
 * cleared and read for each order across method calls.
 */
@Service
@Scope("prototype")
public class ExportToRedKapVFast implements MethodObject
{
	private ABSResourceBundle res;

	// New line for file
	public static final String CRLF = "\r\n";
	public static final String CR = "\r";
	public static final String LF = "\n";
	private static final String BLANK = " ";
	private static final String SEPARATOR = ",";
	// File name
	String fileName = "IMPORD.TXT";
	
	/**
	 * Name of the output encoding, filled by the constructor from the EXPORTCHARSET setting; each
	 * export method checks it with Charset.forName before it touches any file.
	 */
	protected String charsetName = "";

	private IPDPurchaseOrderLine pdPurchaseOrderLine;

	/**
	 * Reads the session first, because both the message bundle's language and the plant for the
	 * EXPORTCHARSET lookup come from it. A failed lookup is only logged and falls back to setting
	 * value 0, so construction goes on with the charset ABSStringUtils maps to 0.
	 */
	public ExportToRedKapVFast() throws ServerArchipelException
	{
		session = AppServer.getCurrentSession();
		res = ABSResourceBundle.getBundle("ExportToRedKapVFast_Res", new Locale(session.getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
		int chset = 0;
		try
		{
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorGettingSystemSetting")+" "+"EXPORTCHARSET");
			chset = 0;
		}
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
	}

	/**
	 * Set by getPOContent or getPOContentForWebOrdering when an order has at least one line; the
	 * export loops clear it before each order and read it after, so it only carries meaning within
	 * one iteration.
	 */
	private boolean poPrinted = false;
	private Session session;

	/**
	 * Appends the fixed-width text of every order in pos, which must hold PurchaseOrderHeader
	 * objects, to IMPORD.TXT under exportPath and creates the folder if needed. Errors are caught
	 * here: a cancellation is only logged, other exceptions go to the listener and
	 * ExceptionHandlerServer, and the finally block closes whatever is still open.
	 */
	public void exportOrdersVFast(ProxyCallbackProgressListener proxyPL, ArrayList pos, String exportPath) throws ServerArchipelException
	{
		FileOutputStream fosPO = null;
		OutputStreamWriter oswPO = null;
		try
		{
			// validate the charset name before writing
			Charset.forName(charsetName);
			File dir = new File(exportPath);
			if (!dir.exists()) 
			{
				boolean isCreated = dir.mkdirs(); 
	            if (!isCreated)
	            {
					throw new ServerArchipelException("Error creating file!");
				}
			}
			File filePO = new File(exportPath, fileName);
			// Opened in append mode, so a later run adds to the lines already in the file instead
			// of replacing them.
			fosPO = new FileOutputStream(filePO.getAbsolutePath(), true);
			oswPO = new OutputStreamWriter(fosPO, charsetName);
			if (proxyPL != null)
			{
				// The bar gets one step per order, matched by incrementSubUnitsBar at the end of
				// each iteration, even for orders that have no lines.
				proxyPL.setNoOfSubunitsBar(pos.size());
			}

			int cou = 0;
			Iterator it = pos.iterator();
			while (it.hasNext())
			{
				PurchaseOrderHeader po = (PurchaseOrderHeader) it.next();
				poPrinted = false;
				String poContent = "";
				// Layout code 1 is passed to the line query, matching the case that routed these
				// orders here; an order with no lines yields an empty string and leaves poPrinted
				// false, so nothing is written and it is not counted.
				poContent = getPOContent(proxyPL, po.getID(), (byte) 1);
				oswPO.write(poContent);
				if (poPrinted)
				{
					cou++;
				}
				if (proxyPL != null)
				{
					proxyPL.incrementSubUnitsBar();
				}
			}
			// Closed and set to null here so the finally block, which closes only non-null
			// streams, does not close them a second time; the writer is closed first so its
			// buffered text reaches the file stream.
			if (oswPO != null)
			{
				oswPO.close();
				oswPO = null;
			}
			if (fosPO != null)
			{
				fosPO.close();
				fosPO = null;
			}

			if (proxyPL != null)
			{
				String msgTotal = "";
				// For example, 3 exported orders give the label followed by 3 right-aligned in a
				// field of 12 characters.
				msgTotal = res.getString("msgTotalExported")+" " + ABSStringUtils.LeftPad(String.valueOf(cou), 12, ' ');
				proxyPL.setMessage(msgTotal);
				proxyPL.setMessage(ExportToRedKapVFast.CRLF);
			}

		}
		catch (ProcessCancelledException pce)
		{
			ExceptionHandlerServer.handleWithLogOnly(pce, res.getString("msgErrorExporting"));
		}
		catch (Exception ex)
		{
			if (proxyPL != null)
			{
				String msgError = res.getString("msgError")+" ";
				proxyPL.setErrorMessage(msgError + ex.getMessage());
			}
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				if (oswPO != null)
				{
					oswPO.close();
				}
				if (fosPO != null)
				{
					fosPO.close();
				}
			}
			catch (Exception logex)
			{
				ExceptionHandlerServer.handle(logex);
			}
		}
	}
	
	/**
	 * Writes each order in pos to its own file named PO plus the number plus .CSV under
	 * exportPath, and replaces any earlier file of that name. formatNumber pads the number to six
	 * characters with leading spaces, so order 42 gives PO, four spaces, 42 and .CSV.
	 */
	public void exportOrdersWebOrdering(ProxyCallbackProgressListener proxyPL, ArrayList pos, String exportPath) throws ServerArchipelException
	{
		FileOutputStream fosPO = null;
		OutputStreamWriter oswPO = null;
		try
		{
			// validate the charset name before writing
			Charset.forName(charsetName);
			File dir = new File(exportPath);
			if (!dir.exists()) 
			{
				boolean isCreated = dir.mkdirs(); 
	            if (!isCreated)
	            {
					throw new ServerArchipelException("Error creating file!");
				}
			}
			if (proxyPL != null)
			{
				proxyPL.setNoOfSubunitsBar(pos.size());
			}

			int cou = 0;
			Iterator it = pos.iterator();
			while (it.hasNext())
			{
				PurchaseOrderHeader po = (PurchaseOrderHeader) it.next();
				
				File filePO = new File(exportPath, "PO" + this.formatNumber(po.getPurchaseOrderNumber(), 6) + ".CSV");
				// Overwrite mode. A new stream pair is opened for every order and closed at the
				// end of its iteration, so if an exception stops the loop, only the current pair
				// is left for the finally block.
				fosPO = new FileOutputStream(filePO.getAbsolutePath(), false);
				oswPO = new OutputStreamWriter(fosPO, charsetName);
				FileDescriptor fd = fosPO.getFD();

				poPrinted = false;
				String poContent = "";
				// Layout code 2 is passed to the line query, matching the case that routed these
				// orders here.
				poContent = getPOContentForWebOrdering(proxyPL, po.getID(), (byte) 2);
				oswPO.write(poContent);

				fosPO.flush();
				// sync asks the operating system to push the bytes already handed to this file
				// descriptor to the storage device.
				fd.sync();
				oswPO.flush();
				oswPO.close();
				fosPO.close();

				if (poPrinted)
				{
					cou++;
				}
				if (proxyPL != null)
				{
					proxyPL.incrementSubUnitsBar();
				}
			}
			if (oswPO != null)
			{
				oswPO.close();
				oswPO = null;
			}
			if (fosPO != null)
			{
				fosPO.close();
				fosPO = null;
			}

			if (proxyPL != null)
			{
				String msgTotal = "";
				msgTotal = res.getString("msgTotalExported")+" " + ABSStringUtils.LeftPad(String.valueOf(cou), 12, ' ');
				proxyPL.setMessage(msgTotal);
				proxyPL.setMessage(ExportToRedKapVFast.CRLF);
			}

		}
		catch (ProcessCancelledException pce)
		{
			ExceptionHandlerServer.handleWithLogOnly(pce, res.getString("msgErrorExporting"));
		}
		catch (Exception ex)
		{
			if (proxyPL != null)
			{
				String msgError = res.getString("msgError")+" ";
				proxyPL.setErrorMessage(msgError + ex.getMessage());
			}
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				if (oswPO != null)
				{
					oswPO.close();
				}
				if (fosPO != null)
				{
					fosPO.close();
				}
			}
			catch (Exception logex)
			{
				ExceptionHandlerServer.handle(logex);
			}
		}
	}

	/**
	 * Splits pos by the supplier's file layout and runs each export once with its group, the VFast
	 * group first. Orders whose supplier has a layout other than 1 or 2 match no case and are not
	 * exported. Each export call sets the listener's bar to the size of its own group.
	 */
	public void exportOrders(ProxyCallbackProgressListener proxyPL, ArrayList pos, String exportPath) throws ServerArchipelException
	{
		ArrayList FL_VFast = new ArrayList();
		ArrayList FL_WebOrdering = new ArrayList();
	
		Iterator it = pos.iterator();
		while (it.hasNext()) 
		{
			PurchaseOrderHeader po = (PurchaseOrderHeader) it.next();
			switch (po.getSupplier().getFileLayout()) {
			case 1:
				FL_VFast.add(po);
				break;
			case 2:
				FL_WebOrdering.add(po);
				break;
			}
		}

		if (!FL_VFast.isEmpty())
		{
			this.exportOrdersVFast(proxyPL, FL_VFast, exportPath);
		}
		
		if (!FL_WebOrdering.isEmpty())
		{
			this.exportOrdersWebOrdering(proxyPL, FL_WebOrdering, exportPath);
		}
	}
	
	/**
	 * Builds the CSV text for one order: a first line with the order number, then one line per
	 * order line with the product code, the two size parts from SizeCodeSplit and the open
	 * quantity. For example, product 4711 with size 32/34, 10 ordered and 2 cancelled gives
	 * 4711,32,34,8. Returns an empty string when the query finds no lines.
	 */
	private String getPOContentForWebOrdering(ProxyCallbackProgressListener proxyPL, long id, byte fileLayout) throws ServerArchipelException
	{
		// Get PO lines
		ArrayList<PurchaseOrderLine> lines = pdPurchaseOrderLine.getLinesForRedKapVFastExport(id, fileLayout);
		if (lines != null && !lines.isEmpty())
		{
			boolean spus = false;
			StringBuilder hlpStr = new StringBuilder("");
			PurchaseOrderLine line = null;

			// Create body
			Iterator<PurchaseOrderLine> it = lines.iterator();
			while (it.hasNext())
			{
				line = it.next();
				// Runs once per order, on its first line, to report progress and mark the order as
				// printed.
				if (!spus)
				{
					if (proxyPL != null)
					{
						String msgExportingPo = "";
						msgExportingPo = res.getString("msgExportingPO")+" " + ABSStringUtils.LeftPad(String.valueOf(line.getPurchaseOrderHeader().getPurchaseOrderNumber()), 12, ' ');
						proxyPL.setMessage(msgExportingPo);
					}
					spus = true;
					poPrinted = true;
				}

				ABSStringUtils.concatenateStringsToStringBuilder(hlpStr, new String[] { 
					line.getSupplierProductCode(),
					SEPARATOR,
					SizeCodeSplit(line.getSupplierSizeCode()),
					SEPARATOR,
					String.valueOf(line.getQuantityOrdered()-line.getQuantityCancelled()),
					CRLF});
			}
			// PO number as the header line
			if (line != null) 
			{
				// The number comes from the header of the last line read in the loop and is
				// inserted in front of the body after the loop.
				hlpStr.insert(0, line.getPurchaseOrderHeader().getPurchaseOrderNumber()+CRLF);
			}
			return hlpStr.toString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Splits a supplier size code into two parts joined by a comma. The first part is the first
	 * run of letters and digits. The second is the run that follows after any of the characters -
	 * + / \ | space or comma. For example, 32/34 gives 32,34, L gives L, and (M) gives M, because
	 * find skips leading characters that do not match. An empty code, or one with no letter or
	 * digit, gives a lone comma, so the line keeps the same number of fields.
	 */
	private String SizeCodeSplit(String sc)
	{
		
		if (sc == null || "".equals(sc)) 
		{
	        return ","; 	// empty supplier size code		
		}
		try 
		{
			String patternStr = "([0-9a-zA-Z]+)([-+/\\| ,]*)([0-9a-zA-Z]*)";
	
	        Pattern pattern = Pattern.compile(patternStr) ;
	        Matcher matcher = pattern.matcher(sc) ;
	        if (!matcher.find()) 
	        {
	        	return ",";
	        }
			return matcher.group(1)+","+matcher.group(3); 
		} 
		catch (Exception ex) 
		{
			return ",";
		}
	}

	
	/**
	 * Builds the fixed-width text for one order, one line per order line: the order number in 6
	 * characters, the quantity ordered in 7, the product code in 7, then the size parts before and
	 * after the slash in 3 each. That makes 26 characters plus CRLF. Unlike the CSV layout, the
	 * cancelled quantity is not subtracted. Returns an empty string when the query finds no lines.
	 */
	private String getPOContent(ProxyCallbackProgressListener proxyPL, long id, byte fileLayout) throws ServerArchipelException
	{
		// Get PO lines
		ArrayList lines = pdPurchaseOrderLine.getLinesForRedKapVFastExport(id, fileLayout);
		if (lines != null && !lines.isEmpty())
		{
			boolean spus = false;
			StringBuilder hlpStr = new StringBuilder("");

			// Create body
			Iterator it = lines.iterator();
			while (it.hasNext())
			{
				PurchaseOrderLine line = (PurchaseOrderLine) it.next();
				if (!spus)
				{
					if (proxyPL != null)
					{
						String msgExportingPo = "";
						msgExportingPo = res.getString("msgExportingPO")+" " + ABSStringUtils.LeftPad(String.valueOf(line.getPurchaseOrderHeader().getPurchaseOrderNumber()), 12, ' ');
						proxyPL.setMessage(msgExportingPo);
					}
					spus = true;
					poPrinted = true;
				}

				ABSStringUtils.concatenateStringsToStringBuilder(hlpStr, new String[] { 
					formatNumber(line.getPurchaseOrderHeader().getPurchaseOrderNumber(), 6),
					formatNumber(line.getQuantityOrdered(), 7),
					formatString(line.getSupplierProductCode(), 7),
					formatString(extractSize(line.getSupplierSizeCode(), 1), 3),
					formatString(extractSize(line.getSupplierSizeCode(), 2), 3),
					CRLF});
			}
			return hlpStr.toString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Fits str into len characters. Text shorter than len is padded on the right, null is treated
	 * as empty, and longer text is cut to its first len characters, so ABCDEFGHI at width 7 gives
	 * ABCDEFG.
	 */
	private String formatString(String str, int len)
	{
		if (str == null)
		{
			return formatString("", len);
		}
		String hlp = ABSStringUtils.rightPad(str, len, ' ');
		if (hlp.length() > len)
			hlp = hlp.substring(0, len); // truncate to the fixed field width
		return hlp;
	}

	/**
	 * Right-aligns nr in len characters with leading spaces; for example, 1234 at width 6 gives
	 * two spaces followed by 1234. When the text is longer than len, as with 1234567 at width 6,
	 * only 234567 is kept.
	 */
	private String formatNumber(long nr, int len)
	{
		String hlp = String.valueOf(nr);
		hlp = hlp.trim();
		hlp = ABSStringUtils.LeftPad(hlp, len, ' ');
		if (hlp.length() > len)
			hlp = hlp.substring((hlp.length() - len), hlp.length()); // keep the last len characters
		return hlp;
	}

	/**
	 * Returns one part of a size code split at its first slash: count 1 gives the text before the
	 * slash, and any other count gives the text after it. M/32 gives M and 32. A code with no
	 * slash, or with the slash at position 0, gives an empty first part and the whole code as the
	 * second, so /32 yields empty and /32.
	 */
	private String extractSize(String sSize, int count)
	{
		if (sSize == null || "".equals(sSize))
			return "";
		int i = sSize.indexOf("/");
		if (count == 1)
		{
			if (i > 0)
				return sSize.substring(0, i);
			else
				return "";
		}
		else
		// count == 2
		{
			if (i > 0)
				return sSize.substring(i + 1, sSize.length());
			else
				return sSize;
		}
	}
}

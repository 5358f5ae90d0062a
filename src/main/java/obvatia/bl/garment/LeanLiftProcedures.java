/*
 * Writes the fixed-width, CRLF-terminated export files used by a LeanLift or Kardex shuttle
 * storage system; the hasKARDEXSHUTTLE flag chooses the directory setting, the file names and some
 * extra record fields. exportProducts rewrites the product file from the active products the
 * product DAO returns. exportGarmentPickList appends one pick record per work order and reports
 * the outcome as a numeric code. Both methods read the directory through the session captured when
 * the instance is built.
 */
package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class LeanLiftProcedures implements ILeanLiftProcedures, MethodObject {

	public static byte EXPORT_OK = 0;

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	/**
	 * Set once, when the prototype-scoped bean is created, so the plant used for the export
	 * directory is the one current at construction.
	 */
	private Session session = AppServer.getCurrentSession();

	private IPDProduct pdProduct;
	private IPDWorkOrder pdWorkOrder;

	protected String getExportDirectory(boolean hasKARDEXSHUTTLE) throws Exception {
		if (hasKARDEXSHUTTLE) {
			return AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"EXPDIRSTOCKHANDLING"); // $NON-NLS-1$
		} else {
			return AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"EXPDIRLEANLIFT");
		}
	}

	private String getExportedProductFileName(boolean hasKARDEXSHUTTLE) {
		if (hasKARDEXSHUTTLE) {
			return "PRODUCT.EXP";
		} else {
			return "LEANLIFT.EXP";
		}
	}

	/**
	 * Export all active products to the product export file
	 * 
	 * @param hasKARDEXSHUTTLE
	 * @throws ServerArchipelException
	 */
	public void exportProducts(boolean hasKARDEXSHUTTLE) throws ServerArchipelException {
		boolean printedOK = false;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;

		// msgFile moves on with the steps, so a FileNotFoundException is reported with the message
		// for the stage reached: the invalid-directory message until the folder check passes, then
		// the file-not-created message.
		String msgFile = "";
		try {
			msgFile = res.getString("msgExpDirNotValid");
			// Get the directory where the export file should be saved
			String directory = getExportDirectory(hasKARDEXSHUTTLE);
			ABSFileUtils.checkFolderExists(directory);
			msgFile = res.getString("msgExpFileNotCreated");

			File file = new File(directory, getExportedProductFileName(hasKARDEXSHUTTLE));
			// With append false each run replaces the file. It is opened before the products are
			// read, so an empty selection leaves it empty and is reported as msgNoProductsToExp.
			fos = new FileOutputStream(file.getAbsolutePath(), false);
			osw = new OutputStreamWriter(fos);

			ArrayList productSizes = this.getAllProductsToExport();
			if (productSizes == null || productSizes.isEmpty()) {
				throw new Exception(res.getString("msgNoProductsToExp"));
			}

			for (Iterator it = productSizes.iterator(); it.hasNext();) {
				ProductSize productSize = (ProductSize) it.next();

				osw.write(getLineToExport(productSize));
				osw.flush();
			}

			printedOK = true;
		} catch (FileNotFoundException e) {
			ExceptionHandlerServer.handle(e, msgFile);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("msgFailedtoExport"));
		} finally {
			// close the stream
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, res.getString("msgFailedToCloseE"));
			}
		}

	}

	/**
	 * Search for all active products
	 * 
	 * @return
	 */
	protected ArrayList getAllProductsToExport() throws Exception {
		// The three conditions are ANDed: the product is active, records passive stock and has
		// volumeUnits above 0.
		SelectionCriteria sc = new SelectionCriteria();
		// Where active = 'Y'
		sc.addCondition("active", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND); //$NON-NLS-1$ //$NON-NLS-2$
		// Where recordPassiveStock = 'Y'
		sc.addCondition("recordPassiveStock", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND); //$NON-NLS-1$ //$NON-NLS-2$
		// Condition on volumeUnits against 0
		sc.addCondition("volumeUnits", SelectionCriteria.GREATER, Long.valueOf(0), //$NON-NLS-1$ //$NON-NLS-2$
				SelectionCriteria.AND);

		return pdProduct.getCollectionToExportForLeanLift(sc);
	}

	/**
	 * Format a line to export to LEANLIFT
	 * 
	 * @param productSize
	 * @return
	 */
	protected String getLineToExport(ProductSize productSize) {
		// Field widths are legacy product code 6, description 30, volume units 3 and legacy size
		// code 3, followed by CRLF.
		String str = "";
		str += ABSStringUtils.getFixLengthString(productSize.getProduct().getLegacyProductCode(), 6);
		str += ABSStringUtils.getFixLengthString(productSize.getProduct().getStrDescription(), 30);
		str += ABSStringUtils.getFixLengthLong(productSize.getProduct().getVolumeUnits(), 3, true);
		str += ABSStringUtils.getFixLengthString(productSize.getLegacySizeCode(), 3);
		str += "\r\n"; //$NON-NLS-1$
		return str;
	}

	/**
	 * Return codes: 1 if the directory setting or the file path fails, 2 if the file cannot be
	 * opened, 3 on an IOException while writing or closing, 10 if the file was newly created, and
	 * 11 if it already existed or the DAO returned null. Other exceptions propagate.
	 */
	protected byte exportGarmentPickList(long[] poWO, boolean hasKARDEXSHUTTLE) throws Exception {
		File exportDirLeanLift = null;
		File fExp = null;
		boolean fExists = false;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;

		try {
			exportDirLeanLift = new File(this.getExportDirectory(hasKARDEXSHUTTLE));
		} catch (Exception e) {
			return 1;
		}

		try {
			if (!exportDirLeanLift.exists()) {
				exportDirLeanLift.mkdirs();
			}

			fExp = new File(exportDirLeanLift, getExportedGarmentFileName(hasKARDEXSHUTTLE));
		} catch (Exception e) {
			return 1;
		}

		// Existence is read before opening, because append mode creates the file and the 10/11
		// result depends on whether it existed before.
		fExists = fExp.exists();

		// A read-only existing file is rejected with a locked-file message only in shuttle mode;
		// otherwise the open below fails and returns 2.
		if (fExists && !fExp.canWrite() && hasKARDEXSHUTTLE) {
			throw new Exception(
					res.getString("file") + " " + getExportedGarmentFileName(hasKARDEXSHUTTLE) + " " + res.getString("msgLocked"));
		}

		try {
			fos = new FileOutputStream(fExp.toString(), true); // true -> append
			osw = new OutputStreamWriter(fos);
		} catch (Exception e) {
			return 2;
		}

		try {
			ArrayList lst = pdWorkOrder.getCollectionForLeanliftExport(poWO);
			if (lst == null) {
				return 11;
			}
			for (Iterator it = lst.iterator(); it.hasNext();) {
				WorkOrder wo = (WorkOrder) it.next();
				// customer number
				osw.write(formatString(wo.getCustomer().getLegacyCustomerNumber(), 6, true, ' '));
				// Department number
				osw.write(formatString(wo.getDepartment().getLegacyDepartmentCode(), 3, true, ' '));
				// Wearer Employment number
				osw.write(formatString(String.valueOf(wo.getWearerEmployment().getID()), 6, true, ' '));
				// work order number
				String won = String.valueOf(wo.getWorkOrderNumber());
				// Keeps the last six digits of the work order number; shorter numbers are
				// zero-padded.
				osw.write(formatString(won.substring(Math.max(0, won.length() - 6)), 6, true, '0'));
				// Garment out marker
				osw.write("J"); //$NON-NLS-1$
				// Line number
				osw.write(formatString(wo.getLineNumber(), 6));
				// Remark
				osw.write(formatString(wo.getRemark(), 30));
				// Web User name
				osw.write(formatString(wo.getWebUserName(), 3));
				// Normal/replacement
				osw.write(formatString((wo.isReplacement() ? "N" : "G"), 1)); //$NON-NLS-1$ //$NON-NLS-2$
				// Deliver from station
				osw.write(formatString(String.valueOf(wo.getDeliverFrom()), 6, true, '0'));
				// Customer Name
				osw.write(formatString(wo.getCustomer().getLegalName(), 24, true, ' '));
				
				// Shuttle records add the wearer remark (80) and a two-character field: " 4" is
				// trimmed to "4" and padded back to " 4". Without these fields the widths total 92
				// before CRLF.
				if (hasKARDEXSHUTTLE) {
					// add remark of employment
					osw.write(formatString(wo.getWearerEmployment().getWearer().getRemark(), 80, true, ' '));
					osw.write(formatString(" 4", 2, true, ' '));
				}
				
				osw.write("\r\n");
			}

		} catch (IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			return 3;
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}

				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
				ExceptionHandlerServer.handleWithLogOnly(e1, e1.getMessage());
				// A return in finally replaces any earlier return value or pending exception, so a
				// failed close gives 3.
				return 3;
			}
		}

		if (fExists) {
			return 11;
		}

		return 10;
	}

	/**
	 * Get the name for the EXPORT registration file
	 * 
	 * @return
	 */
	private String getExportedGarmentFileName(boolean hasKARDEXSHUTTLE) {
		if (hasKARDEXSHUTTLE) {
			return "SHUTTLE.exp";
		} else {
			return "LEANPICK.ORG";
		}
	}

	/**
	 * Cuts to strLen first and trims afterwards, so leading blanks take up width: "  ABCDEFG" at
	 * width 6 becomes "ABCD" before padding. rightAlign selects LeftPad, otherwise rightPad is
	 * used, with filler as the pad character; null counts as empty.
	 */
	private String formatString(String str, int strLen, boolean rightAlign, char filler) {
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

	private String formatString(String str, int strLen) {
		return formatString(str, strLen, false, ' ');
	}

	private String formatString(String str, int strLen, char filler) {
		return formatString(str, strLen, false, filler);
	}
}

/*
 * Imports soil scan files for one plant from the directory named by the plant's IMPDIRSOILSCAN
 * setting. importSoilScan lists regular files whose names start with SOILSCAN_ plus the plant code
 * and end in .txt or .cor, and sorts them. It renames each one to an .ABS or .ABC extension,
 * passes the new name to pdScan.callImportSoilScan, and copies the file into the PROCESSED
 * subfolder. Configuration problems and an empty folder are logged rather than thrown. The
 * resource bundle is a static field that is reloaded with the session locale on every call.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.scan.IPDScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSServerUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceSoilScan  implements MethodObject
{
	/**
	 * Shared by all instances and replaced at the start of each importSoilScan call, so messages
	 * use the locale of the most recent caller's session.
	 */
	protected static ABSResourceBundle res;
	
	/**
	 * Written on every import with the current plant's prefix; the file filter below reads its own
	 * local copy instead of this field.
	 */
	public static String importFileNameMask = null;
	
	public static final String importFileNameExtensionTxt = ".txt";
	public static final String importFileNameExtensionCor = ".cor";
	
	protected static final String SPACE = " ";
	
	/**
	 * Keeps its previous value (0 on a new instance) if the DEBUG_LEVEL setting cannot be read; 6
	 * enables per-file logging, and any positive value logs the no-files message.
	 */
	private int debugLevel = 0;
	
	private IPDScan pdScan;
	
	/**
	 * Captured once, when the instance is constructed, not at each import call.
	 */
	private Session session = AppServer.getCurrentSession();//is prototype
	
	
	public InterfaceSoilScan()
	{
	}
	
	/**
	 * Import soil scan, process soil scan file found and move to processed folder
	 * @throws ServerArchipelException
	 */
	public void importSoilScan(PlantProcess plantProcess) throws ServerArchipelException {

		res = ABSResourceBundle.getBundle("InterfaceSoilScan_Res", this.session.getLocale());

		Plant plant = plantProcess.getPlant();
		// The filter uses a local copy of the mask, so a concurrent import for another
		// plant cannot change which files this filter accepts.
		final String fileNameMask = "SOILSCAN_" + plant.getCode();
		importFileNameMask = fileNameMask;
		
		try {
            String dirPath = "";
			try {
				dirPath = AppServer.getInstance().getStringSettingValue(plant, "IMPDIRSOILSCAN");
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "IMPDIRSOILSCAN");
				// A failed lookup is treated like a blank setting, so the check below reports an
				// invalid import directory.
				dirPath = null;
			}
			try {
				debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
			}
			catch (Exception e) {
				ExceptionHandlerServer.addToLogOnly("Could not get debug Level");
			}

			// The thrown Exception is caught by the outer handler and only logged; no file is
			// touched.
			if (dirPath == null || "".equals(dirPath.trim())) throw new Exception(res.getString("msgImpDirectoryInvalid"));
			
			try {
				ABSFileUtils.checkFolderExists(dirPath);
			} catch (FileNotFoundException fnfe) {
				throw new Exception(res.getString("msgImpDirectoryInvalid"));
			}

			File folderWithExports = new File(dirPath);

			FileFilter fileFilter = new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					String fileName = pathname.getName();
					fileName = fileName.toLowerCase();
					// Matching ignores case for both prefix and extension, e.g. soilscan_p1_01.TXT
					// passes for plant code P1, while a directory with that name or
					// SOILSCAN_P1.csv does not.
					boolean fileOk = pathname.isFile() && (fileNameMask == null || (fileName.toLowerCase().startsWith(fileNameMask.toLowerCase()) && (fileName.toLowerCase().endsWith(importFileNameExtensionTxt.toLowerCase()) || fileName.toLowerCase().endsWith(importFileNameExtensionCor.toLowerCase()))));
					return fileOk;
				}

			};

			// listFiles returns null when the path cannot be listed, which is handled together
			// with the empty case below.
			File[] filesToProcess = folderWithExports.listFiles(fileFilter);

			// File compares by pathname, so files are imported in name order.
			if (filesToProcess != null) Arrays.sort(filesToProcess);
			
            // NoFilesException is thrown outside the inner try, so it reaches its own catch below
            // and is logged only when debugLevel is positive.
            if (filesToProcess == null || filesToProcess.length <= 0) throw new NoFilesException(res.getString("msgNoFilesToImport"));
            
            try {
            	
            	if (debugLevel == 6) ExceptionHandlerServer.addToLog(res.getString("msgCheckingForFiles") + " " + dirPath);
            	
                for (int i = 0; i < filesToProcess.length; i++) {

                	File src;
                	File tgt;
                	
                    String fileName = filesToProcess[i].getName();
                    
                    if (debugLevel == 6) ExceptionHandlerServer.addToLog(res.getString("msgFileName") + " " + fileName);

                    //change .txt to ABS or ABC
                    src = new File(dirPath, fileName);
                    // Drops the last three characters and appends the new ones, e.g.
                    // SOILSCAN_P1.txt becomes SOILSCAN_P1.ABS and SOILSCAN_P1.cor becomes
                    // SOILSCAN_P1.ABC; the .txt test runs on the lower-cased name, so .TXT also
                    // maps to ABS.
                    fileName = fileName.substring(0, fileName.length() - 3) + (fileName.toLowerCase().endsWith(importFileNameExtensionTxt) ? "ABS" : "ABC");
                    tgt = new File(dirPath, fileName);					
                    
					boolean isRenamed = src.renameTo(tgt);
					
					// A file that cannot be renamed is skipped, without being imported or copied.
					if (!isRenamed) {
						if (debugLevel == 6) ExceptionHandlerServer.addToLog(res.getString("msgFileExtensionChanged") + " " + dirPath);
					} else {
						
						// The import receives the renamed file name, not the original .txt or .cor
						// name.
						this.pdScan.callImportSoilScan(plant, fileName);
						
						//copy to PROCESSED
						src = new File(dirPath, fileName);
																		
						// Any os.name other than exactly linux (ignoring case) gets a backslash
						// separator.
						boolean isLinuxOS = "linux".equalsIgnoreCase(System.getProperty("os.name"));
						
						String separator = "\\";
						if (isLinuxOS) separator = "/";
					
						File destFolder = new File(dirPath + separator + "PROCESSED");
						if(! destFolder.isDirectory()){
							// This exception, like any failure inside the loop, ends processing of
							// the remaining files through the catch below.
							throw new Exception("destination folder is not a Directory " + destFolder.getName());
						}
						
						tgt = new File(dirPath + separator + "PROCESSED", src.getName());
						
                        ABSServerUtils.copyFile(src, tgt, true);
					}
				}                                   
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e); 
            }
		  
        } catch (NoFilesException ex) {
        	if (debugLevel > 0) ExceptionHandlerServer.addToLog(ex.getMessage());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
	}
	 
	public class NoFilesException extends Exception{
		public NoFilesException(String strMessage) {
			super(strMessage);
		}
	}  
}

package obvatia.bl.applicationaccess;

/**
 * File naming shared by the server's label printing (LabelPrintersManager) and the local print
 * server (REST printing API): each label printer folder holds one label file per label kind and
 * station, to which labels are appended until the printer's software picks the file up.
 */
public abstract class LabelPrintersManagerCommon {

	/**
	 * Both naming methods start with this prefix and end in .txt; changing either renames every
	 * file the printer software picks up.
	 */
	private static final String PREFIX = "LABEL";
	private static final String EXTENSION = ".txt";

	/**
	 * The label file of the local print server: kind of file (1 garment, 2 residential, 3 OR),
	 * label type of the queue entry and station, e.g. LABEL1_4_2.txt.
	 */
	public static String getLabelsFileNameLPS(int fileLabelType, int labelType, int stationNumber) {
		return PREFIX + fileLabelType + "_" + labelType + "_" + stationNumber + EXTENSION;
	}

	/**
	 * The label file in the printer folder: kind of file (1 garment, 2 residential, 3 OR) and
	 * station, e.g. LABEL1_2.txt. With the UNF custom module several servers share a folder, so
	 * the name starts with this server's host and port. A printer that does not take a file
	 * (generatePrintFile other than 0) gets the same name for its log lines.
	 */
	protected String getLabelsFileName(boolean isUNFCustom, String hostName, int portNumber, int generatePrintFile,
			int fileLabelType, int stationNumber) {
		// E.g. host srv1, port 8080, kind 1, station 2 gives srv1_8080_LABEL1_2.txt; without UNF
		// it is LABEL1_2.txt.
		String name = PREFIX + fileLabelType + "_" + stationNumber + EXTENSION;
		return isUNFCustom ? hostName + "_" + portNumber + "_" + name : name;
	}
}

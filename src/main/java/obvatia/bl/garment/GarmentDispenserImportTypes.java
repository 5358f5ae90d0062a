package obvatia.bl.garment;

/**
 * Kinds of garment dispenser import files: the type number is handed to the importer so it knows
 * how to read the lines.
 */
public enum GarmentDispenserImportTypes {

	/** Standard transaction file (issues and returns). */
	IMPORT_TRANSACTIONS(1),
	/** Kannegiesser IMPORTKR file. */
	IMPORT_KR(2),
	/** LCT transaction file. */
	IMPORT_LCT(3),
	/** Unimat transaction file. */
	IMPORT_UNIMAT(4);

	/**
	 * Numbers start at 1 while ordinal() starts at 0, so use getType(), not ordinal().
	 */
	private final int type;

	GarmentDispenserImportTypes(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}

package obvatia.bl.applicationaccess;

/**
 * A system setting read from an exported settings file (debug processing), whose value is
 * already converted by the importer.
 */
public class SystemSettingMinForImport extends SystemSettingMin {

	private static final long serialVersionUID = 1L;

	public SystemSettingMinForImport() {
	}

	/**
	 * Stores the value as given, with no type conversion.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.usedAsDefault = useAsDefault;
	}
}

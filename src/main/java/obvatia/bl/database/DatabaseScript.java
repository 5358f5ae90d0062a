package obvatia.bl.database;

import obvatia.bl.PersistentObject;

/**
 * An SQL script kept in the database (DATABASESCRIPT), run as the pre-, post- or scheduled script
 * of a plant process or per invoice; an invoice script yields a file, stored under the export path
 * or, with store location 1, in its specific location.
 */
public class DatabaseScript extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String script;
	private String fileNamePrefix;
	private String fileNameExtension;
	/**
	 * Only 1 selects specificLocation. The default 0, and any other value, leave the file under
	 * the export path.
	 */
	private int storeLocation;
	private String specificLocation;

	/**
	 * Java inserts the super() call, so this matches the other no-arg constructors.
	 */
	public DatabaseScript() {
	}

	public DatabaseScript(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getFileNamePrefix() {
		return fileNamePrefix;
	}

	public void setFileNamePrefix(String fileNamePrefix) {
		this.fileNamePrefix = fileNamePrefix;
	}

	public String getFileNameExtension() {
		return fileNameExtension;
	}

	public void setFileNameExtension(String fileNameExtension) {
		this.fileNameExtension = fileNameExtension;
	}

	public int getStoreLocation() {
		return storeLocation;
	}

	public void setStoreLocation(int storeLocation) {
		this.storeLocation = storeLocation;
	}

	public String getSpecificLocation() {
		return specificLocation;
	}

	public void setSpecificLocation(String specificLocation) {
		this.specificLocation = specificLocation;
	}

}

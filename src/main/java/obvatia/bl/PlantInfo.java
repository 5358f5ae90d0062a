package obvatia.bl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A plant as the licence names it (code and name), with its licensed modules; the id is that of
 * the plant in the database, looked up by code.
 */
public class PlantInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until looked up by code; ServerMgr.getModulesPerPlant matches plants by this id.
	 */
	private long ID;
	private String code;
	private String name;
	/**
	 * Starts empty; null only if set so.
	 */
	private List<Module> moduleList = new ArrayList<Module>();

	public long getID() {
		return ID;
	}

	public void setID(long id) {
		this.ID = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Module> getModuleList() {
		return moduleList;
	}

	public void setModuleList(List<Module> moduleList) {
		this.moduleList = moduleList;
	}
}

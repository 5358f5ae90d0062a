package obvatia.license;

import obvatia.bl.PlantInfo;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of a licence: until when it runs, how many single-task and full-task users it
 * allows, and the licensed plants with their modules.
 */
public class LicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date expireDate;
	/**
	 * Counts of allowed single-task and full-task users; zero until set.
	 */
	private long singleTask;
	private long fullTask;
	/**
	 * Starts as an empty list, so getPlants is not null unless setPlants is passed null.
	 */
	private List<PlantInfo> plants = new ArrayList<>();

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public long getSingleTask() {
		return singleTask;
	}

	public void setSingleTask(long singleTask) {
		this.singleTask = singleTask;
	}

	public long getFullTask() {
		return fullTask;
	}

	public void setFullTask(long fullTask) {
		this.fullTask = fullTask;
	}

	public List<PlantInfo> getPlants() {
		return plants;
	}

	public void setPlants(List<PlantInfo> plants) {
		this.plants = plants;
	}
}

package obvatia.callback.server;

import obvatia.forms.PlantProcessUI;

import java.io.Serializable;

/**
 * A change of the running plant processes sent to the server GUI: the process and whether it was added,
 * updated or removed.
 */
public class PlantProcessSrv implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PlantProcessUI plantProcess;
	/**
	 * The three flags are independent and all false at construction; no setter clears another.
	 */
	private boolean added;
	private boolean updated;
	private boolean removed;

	/**
	 * The process starts with no flag set; the sender marks the kind of change with the setters.
	 */
	public PlantProcessSrv(PlantProcessUI plantProcess) {
		this.plantProcess = plantProcess;
	}

	public PlantProcessUI getPlantProcess() {
		return plantProcess;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
}

/*
 * One run of a plant process, recorded for its log: when it started and ended, and the plant,
 * process, workstation, mobile device and dialog it ran for. AbsLogProcessJobPart objects point to
 * the job, but the job holds no list of them, so the parts are reached from their own side.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;

public class AbsLogProcessJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialog;
	/**
	 * Both timestamps start null and are set independently, and nothing here checks that the end
	 * lies after the start.
	 */
	private Timestamp endTimestamp;
	private MobileDevice mobileDevice;
	private Plant plant;
	private PlantProcess plantProcess;
	private Timestamp startTimestamp;
	private Workstation workstation;
	/**
	 * A plain flag that defaults to false, and this class does nothing with it beyond storing it.
	 */
	private boolean writeAlsoInFile;

	public AbsLogProcessJob() {
	}

	public AbsLogProcessJob(long id) {
		setID(id);
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public boolean isWriteAlsoInFile() {
		return writeAlsoInFile;
	}

	public void setWriteAlsoInFile(boolean writeAlsoInFile) {
		this.writeAlsoInFile = writeAlsoInFile;
	}

}

package obvatia.dto.uhf;

import obvatia.bl.applicationaccess.Workstation;

import java.io.Serializable;
import java.util.List;

/**
 * A workstation of the UHF monitor under its transaction type: the items it read per hour in the
 * graph window and the minutes since its last read in that window (null when it read none).
 */
public class MonitorWorkstationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Workstation workstation;
	private List<ReaderViewWorkstationGraphValueDTO> graphValues;
	/**
	 * Boxed so that null can mean no read in the window. Callers must check it before unboxing,
	 * because null is not 0.
	 */
	private Integer minutesSinceLastScan;

	/**
	 * Leaves every field null. With no setters, such an instance stays empty.
	 */
	public MonitorWorkstationDTO() {
	}

	public MonitorWorkstationDTO(Workstation workstation, List<ReaderViewWorkstationGraphValueDTO> graphValues, Integer minutesSinceLastScan) {
		this.workstation = workstation;
		this.graphValues = graphValues;
		this.minutesSinceLastScan = minutesSinceLastScan;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public List<ReaderViewWorkstationGraphValueDTO> getGraphValues() {
		return graphValues;
	}

	public Integer getMinutesSinceLastScan() {
		return minutesSinceLastScan;
	}
}

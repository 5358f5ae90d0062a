/*
 * Links finishing method 99502 to plant department 99501 through
 * PDPlantDepartmentFinMethod.create. It then reads the finishing methods back for workstation
 * 99500, which belongs to that department.
 */
package obvatia.dal.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantDepartmentFinMethod;
import obvatia.bl.product.FinishingMethod;

/** A finishing method stored for a plant department is the one its workstations get. */
class PDPlantDepartmentFinMethodTest {

	@Test
	void theStoredFinishingMethodIsTheWorkstations() throws Exception {
		// This row is the only link between workstation 99500 and department 99501. No department
		// or finishing method rows are inserted.
		ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANTDEPARTMENT_ID) values (99500, 'WS99500', 99501)");
		PDPlantDepartmentFinMethod pd = ServerTestSupport.bean(PDPlantDepartmentFinMethod.class);
		PlantDepartmentFinMethod m = new PlantDepartmentFinMethod();
		m.setPlantDepartment(new PlantDepartment(99501));
		m.setFinishingMethod(new FinishingMethod(99502));
		// Create and lookup share one transaction, so the lookup sees the row just created.
		List<FinishingMethod> fms = ServerTestSupport.inTransaction(() -> {
			pd.create(m);
			return pd.getAllBusinessUnitFinishingMethodsForWorkstation(99500);
		});
		// Exactly one method comes back, the stored 99502.
		assertEquals(1, fms.size());
		assertEquals(99502, fms.get(0).getID());
	}
}

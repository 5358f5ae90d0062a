/*
 * Converts in-memory Employee objects into the EMPLOYEE response through the static
 * convertPersistenObjectToXML. It checks that each employee gets its own entry in input order and
 * that an empty list gives an empty, non-null list.
 */
package obvatia.bl.webservice.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.webservice.generated.xmlbindings.employeeresponse.EmployeeResponse;
import obvatia.webservice.generated.xmlbindings.employeeresponse.ObjectFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The EMPLOYEE retrieve answers with one entry per employee of the plant. */
class ProcessEmployeeTest {

	@Test
	void everyEmployeeGetsItsOwnEntry() throws Exception {
		// Starts the test server before the conversion runs.
		ServerTestSupport.start();
		ArrayList<Employee> employees = new ArrayList<>();
		for (String name : List.of("Anna", "Ben")) {
			Employee emp = new Employee();
			emp.setName(name);
			// Each employee gets its own plant (P1) and function (DRV) object, so no entry shares
			// state with another.
			emp.setPlant(new Plant());
			emp.getPlant().setCode("P1");
			emp.setEmployeeFunction(new EmployeeFunction());
			emp.getEmployeeFunction().setCode("DRV");
			employees.add(emp);
		}

		EmployeeResponse response = ProcessEmployee.convertPersistenObjectToXML(new ObjectFactory(), employees);

		// The names must come back in input order, one entry each: Anna, then Ben.
		assertEquals(List.of("Anna", "Ben"), response.getEmployeeList().stream().map(e -> e.getName()).toList());
		// Empty input must give an empty list, not null and not an error.
		assertEquals(0, ProcessEmployee.convertPersistenObjectToXML(new ObjectFactory(), new ArrayList<>()).getEmployeeList().size());
	}
}

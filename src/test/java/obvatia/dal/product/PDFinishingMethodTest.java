package obvatia.dal.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;

/**
 * The product service rests on finishing methods: the delegate's create takes the table's next id and stores the
 * descriptions after the row; store rewrites the row and its descriptions.
 */
class PDFinishingMethodTest {

	@Test
	void createAndStoreWriteTheRowAndItsDescriptions() throws Exception {
		FinishingMethod fm = new FinishingMethod();
		fm.setCode("FMT1");
		fm.setPriceFactor(2);
		fm.setAllDescriptions(new ArrayList<>(List.of(new DescriptionObject('I', new Language(1), "Folded"))));
		// create returns the id the new row was given; the load below reads the row back by that
		// id.
		long id = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(PDFinishingMethod.class).create(fm));
		fm.setCode("FMT2");
		// The description list is replaced before store, so the count below shows that store wrote
		// the new text under the same id.
		fm.setAllDescriptions(new ArrayList<>(List.of(new DescriptionObject('U', new Language(1), "Hung"))));
		ServerTestSupport.inTransaction(() -> { ServerTestSupport.bean(PDFinishingMethod.class).store(fm); return null; });

		FinishingMethod loaded = new FinishingMethod(id);
		ServerTestSupport.inTransaction(() -> { ServerTestSupport.bean(PDFinishingMethod.class).loadInfo(loaded); return null; });
		assertEquals("FMT2", loaded.getCode());
		// The price factor is not touched between create and store, so it must still come back as
		// 2.
		assertEquals(2, loaded.getPriceFactor());
		assertEquals(1, ServerTestSupport.number("select count(*) from FINISHINGMETHOD_DESC where FINISHINGMETHOD_ID = ? and DESCRIPTION = 'Hung'", id));
	}
}

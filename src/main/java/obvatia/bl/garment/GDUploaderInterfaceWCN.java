package obvatia.bl.garment;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Upload to Walk-n-Closet garment dispensers (interface type 6): the records of GDUploaderRecordWriter, separated
 * by ;.
 */
@Service
@Scope("prototype")
public class GDUploaderInterfaceWCN extends GDUploaderRecordWriter {

	@Override
	@PostConstruct
	void init() {
		super.init();
		// Same as the inherited default ';'. Type 6 is what the F record carries.
		type = 6;
		separator = ";";
	}
}

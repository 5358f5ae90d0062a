package obvatia.bl.garment;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Upload to Kannegiesser garment dispensers (interface type 2): the records of GDUploaderRecordWriter, separated
 * by \t.
 */
@Service
@Scope("prototype")
public class GDUploaderInterfaceKannegiesser extends GDUploaderRecordWriter {

	@Override
	@PostConstruct
	void init() {
		// super.init runs first so this type and separator override its values.
		super.init();
		type = 2;
		// A tab between fields instead of the inherited ';'; type 2 goes into the F record.
		separator = "\t";
	}
}

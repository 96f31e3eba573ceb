/*
 * Base for the API data objects that Nitrite can map. Writing yields an empty document and reading
 * does nothing, so subclasses start from super.write and then add their own keys.
 */
package im.crisp.app.network.serial.data;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

public class CrispAPIData implements Mappable {

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        return new Document();
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
    }
}

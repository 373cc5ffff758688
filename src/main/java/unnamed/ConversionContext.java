package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the ids touched while converting or updating one batch.
 */
public class ConversionContext {
    public final List<String> ids = new ArrayList<String>();

    public void add(String id) {
        ids.add(id);
    }
}

/*
 * A plain holder of descriptive fields with no behaviour; version starts at 1, the other fields
 * start null or 0, and properties is visible only to subclasses and the package.
 */
package calralia.core.layout;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class Metadata {

    public Date startDate;
    public Date endDate;
    public int version = 1;
    public String name;
    public String description;
    public String type;
    public int count;
    protected Map<String, String> properties;
    public List<String> tags;
}

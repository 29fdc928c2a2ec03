package encoding;

import java.util.HashMap;
import java.util.Map;

/** The encoders of a JSON body, by value type. */
public class EncoderConfig {
    public final Map objectEncoders = new HashMap();
    public final Map valueEncoders = new HashMap();
    public Object fallbackEncoder;
    public boolean ignoreNulls;
}

/* Stand-in for the cast sender, the service that talks to cast devices: not rebuilt here, it only
   keeps the devices registered with it, by id with their names. */
package cast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CastSender {

    public final Map<String, String> devices = Collections.synchronizedMap(new LinkedHashMap<>());

    public void register(String id, String name) {
        devices.put(id, name);
    }
}

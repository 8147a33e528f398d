/*
 * Lists the four season ids in order and maps each to its English title. The private constructor
 * keeps the class from being instantiated.
 */
package yo.lib.mp.model.location.season;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Seasons {
    public static final List<String> ids = Arrays.asList("spring", "summer", "autumn", "winter");
    public static final Map<String, String> titles = new HashMap<>();

    static {
        titles.put("spring", "Spring");
        titles.put("summer", "Summer");
        titles.put("autumn", "Autumn");
        titles.put("winter", "Winter");
    }

    private Seasons() {
    }
}

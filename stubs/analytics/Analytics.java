package analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the closed analytics SDK the app sends its named events to. It keeps every event,
 * in order, in {@link #events} so a test can read what the app reported.
 */
public final class Analytics {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private Analytics() {
    }

    public static void onEvent(String name) {
        events.add(name);
    }
}

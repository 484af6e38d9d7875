/*
 * Mutable holder for an event's code, id and extras Bundle, with no logic.
 */
package unnamed;

import android.os.Bundle;

public class EventInfo {
    public int code;
    public int id;

    public Bundle extras;
}

/*
 * A named group of LocationInfo entries with a fixed name and a fixed enabled flag. The list
 * starts empty and getLocations returns that same list, so callers fill and change the group
 * through it.
 */
package eu.tordario.ote11888.model;

import java.util.ArrayList;
import java.util.List;

public class LocationGroup {
    private final String name;
    private final boolean enabled;
    private final List<LocationInfo> locations;

    public LocationGroup(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        this.locations = new ArrayList<LocationInfo>();
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<LocationInfo> getLocations() {
        return locations;
    }
}

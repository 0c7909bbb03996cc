/*
 * An injectable updater that adds nothing to the base class, so its start requests updates from
 * the network provider.
 */
package eu.tordario.ote11888.location;

import android.content.Context;

import eu.tordario.ote11888.net.ClassNames;

public class NetworkLocationUpdater extends LocationUpdaterBase {

    protected static final String networkTag = ClassNames.getSimpleTag(NetworkLocationUpdater.class);

    @javax.inject.Inject
    public NetworkLocationUpdater(Context context) {
        super(context);
    }

}

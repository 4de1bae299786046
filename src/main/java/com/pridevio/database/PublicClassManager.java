/*
 * Keeps one shared list of listeners and, when told the pupil joined or quit an open course, calls
 * each listener with that course's id. Screens register while they show and unregister when gone.
 * Both notify methods walk a copy of the list, so a listener may register or unregister from
 * inside its own callback.
 */
package com.pridevio.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that list open courses when the pupil joins or quits one.
 */
public class PublicClassManager {
    public interface PublicClassListener {
        void onJoinPublicClass(int publicClassId);

        void onQuitPublicClass(int publicClassId);
    }

    private static final PublicClassManager instance = new PublicClassManager();
    private final List<PublicClassListener> listeners = new ArrayList<PublicClassListener>();

    public static PublicClassManager getInstance() {
        return instance;
    }

    /**
     * A listener added twice is called twice per event, and one unregister call removes only one
     * copy.
     */
    public void registerListener(PublicClassListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(PublicClassListener listener) {
        listeners.remove(listener);
    }

    public void notifyJoined(int publicClassId) {
        for (PublicClassListener listener : new ArrayList<PublicClassListener>(listeners)) {
            listener.onJoinPublicClass(publicClassId);
        }
    }

    public void notifyQuit(int publicClassId) {
        for (PublicClassListener listener : new ArrayList<PublicClassListener>(listeners)) {
            listener.onQuitPublicClass(publicClassId);
        }
    }
}

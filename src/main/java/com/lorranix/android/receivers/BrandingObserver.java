package com.lorranix.android.receivers;

import java.util.Observable;

/**
 * Tells the home screens of a new brand for the user; the data passed is the rebrand's echo
 * parameters.
 */
public class BrandingObserver extends Observable {
    private static final BrandingObserver INSTANCE = new BrandingObserver();

    private BrandingObserver() {
    }

    public static BrandingObserver getInstance() {
        return INSTANCE;
    }

    /** Marks the observable changed first, so every call reaches the observers. */
    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}

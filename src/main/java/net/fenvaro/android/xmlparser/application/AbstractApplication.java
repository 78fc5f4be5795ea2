/*
 * Application base that makes each subclass supply five values: an int, a String array, a boolean,
 * a String and a consent DebugGeography.
 */
package net.fenvaro.android.xmlparser.application;

import android.app.Application;

import com.google.ads.consent.DebugGeography;

/**
 * Application base: each app answers these five settings.
 */
public abstract class AbstractApplication extends Application {
    public abstract int h();

    public abstract String[] f();

    public abstract boolean d();

    public abstract String i();

    public abstract DebugGeography b();
}

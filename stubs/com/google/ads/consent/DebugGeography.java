package com.google.ads.consent;

/** Stand-in for the consent SDK's debug geography type; the app only names it. */
public enum DebugGeography {
}

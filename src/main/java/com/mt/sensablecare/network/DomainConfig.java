/*
 * Singleton holding two fixed domain suffixes, a primary and a secondary, plus an enabled flag;
 * setEnabled stores the flag and returns the value just stored.
 */
package com.mt.sensablecare.network;

public class DomainConfig {
    private static DomainConfig instance = new DomainConfig();
    public static DomainConfig getInstance() { return instance; }
    public final String primaryDomain;
    public final String secondaryDomain;
    public boolean enabled = true;

    private DomainConfig() {
        this.primaryDomain = ".caredesk.example";
        this.secondaryDomain = ".caredesk-asia.example";
    }

    public boolean setEnabled(boolean b) {
        this.enabled = b;

        return this.enabled;
    }
}

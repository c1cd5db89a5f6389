/*
 * Mutable holder for the settings that SettingsForm edits; fields start at zero, an empty label
 * and false.
 */
package app.forms;

public final class Config {
    public int sendTimeout = 0;
    public int maxRetries = 0;
    public int bufferSize = 0;
    public int pollInterval = 0;
    public int maxConnections = 0;
    public int flags = 0;
    public String label = "";
    public boolean enabled = false;
}

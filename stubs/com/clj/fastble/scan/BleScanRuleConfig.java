// Stand-in for FastBle's BleScanRuleConfig (com.clj.fastble.scan), which no registry here serves:
// the device names a scan reports (exact, or contained when fuzzy) and how long it lasts.
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private String[] deviceNames;
    private boolean fuzzy;
    private long scanTimeOut = 10000;

    public String[] getDeviceNames() { return deviceNames; }

    public boolean isFuzzyName() { return fuzzy; }

    public long getScanTimeOut() { return scanTimeOut; }

    /** True when a device with this name passes the rule (no names: every device). */
    public boolean allows(String name) {
        if (deviceNames == null || deviceNames.length == 0) return true;
        for (String n : deviceNames)
            if (name != null && (fuzzy ? name.contains(n) : name.equals(n))) return true;
        return false;
    }

    public static class Builder {
        private final BleScanRuleConfig cfg = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            cfg.fuzzy = fuzzy;
            cfg.deviceNames = names;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            cfg.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() { return cfg; }
    }
}

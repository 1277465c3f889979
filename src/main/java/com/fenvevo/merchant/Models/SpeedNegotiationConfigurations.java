package com.fenvevo.merchant.Models;

import java.util.List;
import java.util.Map;

/**
 * The speed negotiation configuration file: named configurations and, per phone model, the
 * filters choosing one of them by SDK level.
 */
public class SpeedNegotiationConfigurations {

    private Map<String, Configuration> configurations;
    private Map<String, List<Filter>> devices;

    public Map<String, Configuration> getConfigurations() {
        return configurations;
    }

    public Map<String, List<Filter>> getDevices() {
        return devices;
    }

    /** Start and target dividers of a negotiation, and whether the voice-recognition input is used. */
    public static class Configuration {
        private int txStart;
        private int rxStart;
        private int txTarget;
        private int rxTarget;
        private boolean useVoiceRec;

        public int getTxStart() {
            return txStart;
        }

        public int getRxStart() {
            return rxStart;
        }

        public int getTxTarget() {
            return txTarget;
        }

        public int getRxTarget() {
            return rxTarget;
        }

        public boolean getUseVoiceRec() {
            return useVoiceRec;
        }
    }

    /** Names the configuration for SDK levels between ge and le; a missing bound accepts any level. */
    public static class Filter {
        private String config;
        private Integer le;
        private Integer ge;

        public String getConfig() {
            return config;
        }

        public boolean matchesLe(int sdkInt) {
            return le == null || sdkInt <= le;
        }

        public boolean matchesGe(int sdkInt) {
            return ge == null || sdkInt >= ge;
        }
    }
}

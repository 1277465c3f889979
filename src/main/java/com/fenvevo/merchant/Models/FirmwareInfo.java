package com.fenvevo.merchant.Models;

import java.util.List;

/**
 * The firmware server's answer for a reader: the version to install and its files in upload order.
 */
public class FirmwareInfo {

    private String version;
    private String message;
    private List<FirmwareFile> firmwareFiles;

    public String getVersion() {
        return version;
    }

    public String getMessage() {
        return message;
    }

    public List<FirmwareFile> getFirmwareFiles() {
        return firmwareFiles;
    }

    /** A file to download: its name, where it is, and the SHA-256 of its content (hex). */
    public static class FirmwareFile {
        private String name;
        private String url;
        private String sha256;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getSha256() {
            return sha256;
        }
    }
}

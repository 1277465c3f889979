/*
 * Serializable model of one server-driven screen: its type, text fields, progress, sections,
 * buttons, images and a map of extra data. Sections and buttons are never returned as null, and
 * the section or button lookups by ref pass those lists to the inherited getEntity. getSuppInfo
 * gives typed access to the extra data map.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Screen extends RefEntity implements Serializable {

    private String message;
    private Integer progress;
    private boolean skippable;
    private String text;
    private SwitchControl switchControl;
    private Type type;
    private String title;
    private String subtitle;
    private String url;
    private List<Section> sections;
    private List<ButtonData> buttons;
    private Map<String, String> image;
    private Map<String, Object> suppInfo;
    private Animation animation;
    /**
     * Key constants for entries expected in the supplemental info map.
     */
    public static final String IMAGES = "images";
    public static final String RECEIPT_URLS = "receipt_urls";

    public Map<String, Object> getSuppInfo() {
        return suppInfo;
    }

    public <T> T getSuppInfo(String key, Class<T> tClass) {

        // Returns null when the map is missing, the key is absent or the value is not of tClass.
        // For example, a Map stored under IMAGES requested as String.class gives null instead of
        // throwing.
        if (suppInfo != null && suppInfo.containsKey(key)) {
            Object suppInfoObject = getSuppInfo().get(key);

            if (tClass.isInstance(suppInfoObject)) {
                return tClass.cast(getSuppInfo().get(key));
            }
        }
        return null;
    }

    public String getMessage() {
        return message;
    }

    public Integer getProgress() {
        return progress;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public String getText() {
        return text;
    }

    public SwitchControl getSwitchControl() {
        return switchControl;
    }

    public boolean hasSwitchControl() {
        return switchControl != null;
    }

    public Type getType() {
        return type;
    }

    protected void setType(Type type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public List<Section> getSections() {
        if (sections == null) {
            // A missing list is replaced by the shared immutable empty list, so callers must not
            // try to add to it.
            sections = Collections.<Section>emptyList();
        }
        return sections;
    }

    public Section getSection(String ref) {
        // Goes through getSections rather than the field, so the lookup never receives a null
        // list.
        return getEntity(getSections(), ref);
    }

    public List<ButtonData> getButtons() {
        if (buttons == null) {
            buttons = Collections.<ButtonData>emptyList();
        }
        return buttons;
    }

    public ButtonData getButton(String ref) {
        return getEntity(getButtons(), ref);
    }

    public Map<String, String> getImage() {
        return image;
    }

    public Animation getAnimation() {
        return animation;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so sections or buttons that were never read show as null here.
        return "Screen{" +
                "ref='" + ref + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", sections=" + sections +
                ", buttons=" + buttons +
                '}';
    }

    public enum Type {
        GENERIC_TABLE,
        PAYMENT_OPTIONS,
        INFORMATION,
        READ_CARD,
        SMS_ENTRY,
        MANUAL_PAYMENT,
        RECEIPT,
        APP_SELECT,
        TX_FAILED,
        SIGNATURE,
        INSTALLMENTS,
        TRANSACTION_PROGRESS,
        ADYEN_PAYMENT,
        TIPPING
    }
}

/*
 * Holds the checks for one server-described input field: an optional flag, a type tag, a full
 * regex and a second regex for use while typing (each with its own error message), a matches value
 * and a phone spec. Setters are protected, so only this package or subclasses fill it in. The two
 * pattern getters compile their regex strings on first use and cache the result in
 * transient-looking fields that are still serialized with the rest.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.regex.Pattern;

public class Validation implements Serializable {
    /**
     * Boxed, so it stays null until setOptional runs, and isOptional then returns null.
     */
    private Boolean optional;
    private Type type;
    private String regex;
    private String regexDuringTyping;
    private String errorMessage;
    private String errorDuringTyping;
    private String matches;

    private PhoneSpec phoneSpec;

    /**
     * Compiled forms of regex and regexDuringTyping; each stays null until its getter first runs
     * with a non-null source string.
     */
    private Pattern regexPattern;
    private Pattern regexTypingPattern;

    @Override
    public String toString() {
        return new StringBuffer("Validation{")
                .append("optional='").append(optional).append('\'')
                .append(", type='").append(type).append('\'')
                .append(", regex='").append(regex).append('\'')
                .append(", regexDuringTyping='").append(regexDuringTyping).append('\'')
                .append(", errorMessage='").append(errorMessage).append('\'')
                .append(", matches='").append(matches).append('\'')
                .append('}').toString();
    }

    public String getErrorDuringTyping() {
        return errorDuringTyping;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it gets a NullPointerException when
     * setOptional was never called.
     */
    public Boolean isOptional() {
        return optional;
    }

    protected void setOptional(boolean optional) {
        this.optional = optional;
    }

    public Type getType() {
        return type;
    }

    protected void setType(Type type) {
        this.type = type;
    }

    public String getRegex() {
        return regex;
    }

    protected void setRegex(String regex) {
        this.regex = regex;
    }

    public String getRegexDuringTyping() {
        return regexDuringTyping;
    }

    protected void setRegexDuringTyping(String regexDuringTyping) {
        this.regexDuringTyping = regexDuringTyping;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public PhoneSpec getPhoneSpec() {
        return phoneSpec;
    }

    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getMatches() {
        return matches;
    }

    protected void setMatches(String matches) {
        this.matches = matches;
    }

    /**
     * Compiles regex once and reuses the Pattern afterwards, so a later setRegex does not change
     * the cached result. Returns null when regex is null, and an invalid expression throws
     * PatternSyntaxException on the first call.
     */
    public Pattern getRegexPattern() {
        if (regex != null && regexPattern == null) {
            regexPattern = Pattern.compile(regex);
        }
        return regexPattern;
    }

    /**
     * Works the same way as getRegexPattern, but for regexDuringTyping.
     */
    public Pattern getRegexWhileTypingPattern() {
        if (regexDuringTyping != null && regexTypingPattern == null) {
            regexTypingPattern = Pattern.compile(regexDuringTyping);
        }
        return regexTypingPattern;
    }

    /**
     * PHONE or LUHN; which checks apply for each type is decided by the code that reads this
     * object.
     */
    public static enum Type {
        PHONE, LUHN
    }
}

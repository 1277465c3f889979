// Stand-in for the Epson ePOS-Print SDK's Builder (vendor SDK, not served): a command buffer.
// Text commands are kept as the text they print (a feed or cut ends a line / receipt); style,
// size and font commands change nothing in the kept text.
package com.epson.eposprint;

import android.content.Context;

public class Builder {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int FONT_A = 0;
    public static final int FONT_B = 1;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int LANG_EN = 0;
    public static final int LANG_JA = 1;
    public static final int COLOR_1 = 1;

    private final StringBuilder buffer = new StringBuilder();
    private int pulses;

    public Builder(String printerModel, int lang, Context context) throws EposException {
        if (printerModel == null) {
            throw new EposException(EposException.ERR_PARAM);
        }
    }

    String takeText() {
        return buffer.toString();
    }

    int takePulses() {
        return pulses;
    }

    public void clearCommandBuffer() {
        buffer.setLength(0);
        pulses = 0;
    }

    public void addText(String text) throws EposException {
        if (text == null) {
            throw new EposException(EposException.ERR_PARAM);
        }
        buffer.append(text);
    }

    public void addFeedUnit(int unit) throws EposException {
        buffer.append('\n');
    }

    public void addCut(int type) throws EposException {
        buffer.append("\n--- cut ---\n");
    }

    public void addPulse(int drawer, int time) throws EposException {
        pulses++;
    }

    public void addTextFont(int font) throws EposException {
    }

    public void addTextAlign(int align) throws EposException {
    }

    public void addTextLang(int lang) throws EposException {
    }

    public void addTextStyle(int reverse, int underline, int bold, int color) throws EposException {
    }

    public void addTextLineSpace(int space) throws EposException {
    }

    public void addTextSize(int width, int height) throws EposException {
    }
}

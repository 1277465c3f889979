// The project's wrapper over the Adyen terminal SDK (com.adyen.*, of which only a stand-in is here;
// no Adyen service or Miura terminal is reachable): a paired Miura terminal.
package com.fenvevo.adyen;

public class MiuraTerminal {

    public enum Type {
        M010,
        M007
    }

    private final String mName;
    private final String mAddress;
    private final Type mType;

    public MiuraTerminal(String name, String address, Type type) {
        mName = name;
        mAddress = address;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public Type getType() {
        return mType;
    }

    private boolean mDefault;

    /** Whether this is the terminal payments run on (as the setup screen last marked it). */
    public boolean isDefault() {
        return mDefault;
    }

    public void setDefault(boolean isDefault) {
        mDefault = isDefault;
    }
}

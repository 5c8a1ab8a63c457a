/*
 * Five supply states, each holding a fixed int code from 1 to 5 in declaration order, read through
 * getType.
 */
package com.valtefen.kisaan.net.utils;

public enum EnumSupply {
    ISSUED(1),
    EXPIRED(2),
    CANCEL(3),
    VALID_FOR_SUPPLY(4),
    NEXT_DUE(5);

    private final int type;

    EnumSupply(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

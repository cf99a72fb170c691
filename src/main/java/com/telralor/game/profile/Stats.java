/*
 * Plain holder for an ordinal, a label, a count, a total and a flag, each written and read through
 * its own setter and getter with no checks. The int fields start at 0 and the label at null until
 * they are set.
 */
package com.telralor.game.profile;

public class Stats {

    private int ordinal;
    private String label;
    private int count;
    private int total;
    private int flag;

    public void setOrdinal(int value) {
        this.ordinal = value;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getLabel() {
        return this.label;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public int getCount() {
        return this.count;
    }


    public void setTotal(int value) {
        this.total = value;
    }

    public int getTotal() {
        return this.total;
    }

    public void setFlag(int value) {
        this.flag = value;
    }

    public int getFlag() {
        return this.flag;
    }
}

/*
 * Shared root of the model rows: a dbName tag that each subclass constructor sets, and an _id that
 * starts at -1.
 */
package com.rallevia.hremote.data.sql.model;

public class Base {
    public String dbName;
    public int _id = -1;

    public String toString() {
        return super.toString() + "[" + dbName + "," + _id + "]";
    }
}

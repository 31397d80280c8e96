/*
 * Holds an operator row (province, city, an operators string and a bid) under dbName "operator",
 * with a field-by-field copy and a debug string that prints _id next to the one from Base.
 */
package com.rallevia.hremote.data.sql.model;

public class Operator  extends Base {
    public String province;
    public String city;
    public String operators;
    public int bid;

    public Operator() {
       dbName = "operator";
    }
    
    public Operator clone() {
        Operator operator = new Operator();
        operator._id = this._id;
        operator.province = this.province;
        operator.city = this.city;
        operator.operators = this.operators;
        operator.bid = this.bid;
        return operator;
    }

    public String toString() {
        return super.toString() + "[" + this._id + "," + this.province + "," + this.city + "," +
         this.operators + "," + this.bid + "]";
    }

}

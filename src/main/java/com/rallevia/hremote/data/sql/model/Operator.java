package com.rallevia.hremote.data.sql.model;

/**
 * A row of the "operator" table. clone copies every field, _id included.
 */
public class Operator  extends Base {
    public String province;
    public String city;
    public String operators;
    public int bid;

    public Operator() {
       dbName = "operator";
    }
    
    public Operator clone() {
        Operator device = new Operator();
        device._id = this._id;
        device.province = this.province;
        device.city = this.city;
        device.operators = this.operators;
        device.bid = this.bid;
        return device;
    }

    /**
     * _id appears twice, once from Base.toString and once here.
     */
    public String toString() {
        return super.toString() + "[" + this._id + "," + this.province + "," + this.city + "," +
         this.operators + "," + this.bid + "]";
    }

}

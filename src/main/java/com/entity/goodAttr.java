package com.entity;

import java.io.Serializable;

/**
 * One attribute (规格) of a goods, as the server sends it inside "goodattr": {attrid, attrname, price}.
 */
public class goodAttr implements Serializable{

    /**
     * Gson fills these by JSON key name from "goodattr".
     */
    private String attrid;
    private String attrname;
    /**
     * Kept as the String the server sends; parse it before doing arithmetic.
     */
    private String price;

    @Override
    public String toString() {
        return "goodAttr{" +
                "attrid='" + attrid + '\'' +
                ", attrname='" + attrname + '\'' +
                ", price='" + price + '\'' +
                '}';
    }

    public String getAttrid() {
        return attrid;
    }

    public String getAttrname() {
        return attrname;
    }

    public String getPrice() {
        return price;
    }

}

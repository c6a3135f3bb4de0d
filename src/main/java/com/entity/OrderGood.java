/*
 * Describes one line of an order as ten string fields plus a list of goodAttr entries. Values are
 * stored as given. Quantity and price are both text, so a line total needs the caller to parse
 * them. Like the other entities it is Serializable, which works only if the attribute list's
 * contents are serializable as well.
 */
package com.entity;

import java.io.Serializable;
import java.util.List;

public class OrderGood implements Serializable{

    private String goodsname;
    private String goodsid;
    private String goodsnum;
    private String goodstype;
    private String goodsprice;
    /**
     * Holds the spec as one string next to goodsattrid and the structured attrArr. The class does
     * not keep these three in step with each other.
     */
    private String goodsattr;//规格属性
    private String goodsattrid;
    private String goodspicture;
    private String section;
    private String tariff;
    /**
     * Stored as attrArr but exposed through getGoodattr and setGoodattr. Bean tools and
     * accessor-based serializers therefore see a property named goodattr, the same name Good uses.
     */
    private List<goodAttr> attrArr;

    public List<goodAttr> getGoodattr() {
        return attrArr;
    }

    public void setGoodattr(List<goodAttr> goodattr) {
        this.attrArr = goodattr;
    }

    @Override
    public String toString() {
        // Prints the ten string fields only and leaves out attrArr, so two lines that differ only
        // in their attribute list print identically.
        return "OrderGood{" +
                "goodsname='" + goodsname + '\'' +
                ", goodsid='" + goodsid + '\'' +
                ", goodsnum='" + goodsnum + '\'' +
                ", goodstype='" + goodstype + '\'' +
                ", goodsprice='" + goodsprice + '\'' +
                ", goodsattr='" + goodsattr + '\'' +
                ", goodsattrid='" + goodsattrid + '\'' +
                ", goodspicture='" + goodspicture + '\'' +
                ", section='" + section + '\'' +
                ", tariff='" + tariff + '\'' +
                '}';
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
    public String getGoodspicture() {
        return goodspicture;
    }

    public void setGoodspicture(String goodspicture) {
        this.goodspicture = goodspicture;
    }
    public String getGoodsattrid() {
        return goodsattrid;
    }

    public void setGoodsattrid(String goodsattrid) {
        this.goodsattrid = goodsattrid;
    }
    public String getGoodsattr() {
        return goodsattr;
    }

    public void setGoodsattr(String goodsattr) {
        this.goodsattr = goodsattr;
    }
    public String getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(String goodsprice) {
        this.goodsprice = goodsprice;
    }

    public String getGoodstype() {
        return goodstype;
    }

    public void setGoodstype(String goodstype) {
        this.goodstype = goodstype;
    }

    public String getGoodsnum() {
        return goodsnum;
    }

    public void setGoodsnum(String goodsnum) {
        this.goodsnum = goodsnum;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

}

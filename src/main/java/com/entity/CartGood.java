/*
 * Serializable cart line whose numeric values all arrive as Strings, so callers parse prices and
 * counts themselves. Being Serializable, together with its goodAttr elements, lets a list of these
 * ride in CartList as the "cart" intent extra.
 */
package com.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One line of the shopping cart as api_cart.php shoplist sends it. goodsprice is the line total
 * (unit price × goodsnum) and tariff the line's tax; all numbers are Strings.
 */
public class CartGood implements Serializable{

    private String recid;
    private String goodsid;
    private String goodsname;
    private String goodsprice;
    private String goodsnum;
    private String tariff;
    private String section;
    private String goodspicture;
    /**
     * Java serialization of this list works only because goodAttr is Serializable too.
     */
    private List<goodAttr> goodattr;

    @Override
    public String toString() {
        return "CartGood{" +
                "recid='" + recid + '\'' +
                ", goodsid='" + goodsid + '\'' +
                ", goodsname='" + goodsname + '\'' +
                ", goodsprice='" + goodsprice + '\'' +
                ", goodsnum='" + goodsnum + '\'' +
                ", tariff='" + tariff + '\'' +
                ", section='" + section + '\'' +
                ", goodspicture='" + goodspicture + '\'' +
                ", goodattr=" + goodattr +
                '}';
    }

    public String getRecid() {
        return recid;
    }

    /**
     * recid and goodsid are the only fields with setters; the others keep the values they were
     * loaded with.
     */
    public void setRecid(String recid) {
        this.recid = recid;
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

    public String getGoodsprice() {
        return goodsprice;
    }

    public String getGoodsnum() {
        return goodsnum;
    }

    public String getTariff() {
        return tariff;
    }

    public String getSection() {
        return section;
    }

    public String getGoodspicture() {
        return goodspicture;
    }

    public List<goodAttr> getGoodattr() {
        return goodattr;
    }

}

/*
 * Describes one product as six string fields plus a list of goodAttr entries. An instance is built
 * either empty, then filled through setters, or in one step through the seven-argument
 * constructor. Prices are kept as text, so callers must parse them before any arithmetic. Java
 * serialization of a Good succeeds only if the list and its elements are serializable too.
 */
package com.entity;

import java.io.Serializable;
import java.util.List;

public class Good implements Serializable{

    private String goodsid;
    private String goodsname;
    private String marketprice;
    private String goodsprice;
    private String thumbpicture;
    private String picture;
    private List<goodAttr> goodattr;

    public Good() {
    }

    /**
     * All but the last argument are Strings, so passing marketprice and goodsprice in the wrong
     * order is not caught. The list is kept as the same reference, not a copy.
     */
    public Good(String goodsid, String goodsname, String marketprice, String goodsprice, String thumbpicture, String picture, List<goodAttr> goodattr) {
        this.goodsid = goodsid;
        this.goodsname = goodsname;
        this.marketprice = marketprice;
        this.goodsprice = goodsprice;
        this.thumbpicture = thumbpicture;
        this.picture = picture;
        this.goodattr = goodattr;
    }

    @Override
    public String toString() {
        // The goodattr part is rendered by the list's own toString, which calls toString on each
        // element.
        return "Good [goodsid=" + goodsid + ", goodsname=" + goodsname
                + ", marketprice=" + marketprice + ", goodsprice=" + goodsprice + ", thumbpicture=" + thumbpicture + ", picture=" + picture + ", goodattr=" + goodattr+"]";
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

    public String getMarketprice() {
        return marketprice;
    }

    public void setMarketprice(String marketprice) {
        this.marketprice = marketprice;
    }

    public String getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(String goodsprice) {
        this.goodsprice = goodsprice;
    }

    public String getThumbpicture() {
        return thumbpicture;
    }

    public void setThumbpicture(String thumbpicture) {
        this.thumbpicture = thumbpicture;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<goodAttr> getGoodattr() {
        return goodattr;
    }

    public void setGoodattr(List<goodAttr> goodattr) {
        this.goodattr = goodattr;
    }

}

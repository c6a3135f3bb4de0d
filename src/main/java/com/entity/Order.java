/*
 * Represents one order as thirteen string fields plus a list of OrderGood lines. The line list
 * starts as an empty ArrayList, so a freshly built order can take lines through
 * getOrderGoods().add without further setup. Amounts such as sumprice, freight and sumtax are
 * text, and nothing here computes them or checks them against the lines. Whoever fills the order
 * must keep the totals and the lines consistent.
 */
package com.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Order implements Serializable{
    private  String sumtax;
    private  String sumprice;                        //商品总价
    private  String freight;                        //运费
    private String stock;//商品数量
    private String orderid;
    private String IDcard;
    private String address;
    private String consignee;
    private String mobile;
    private String logisticsid;
    private String addtime;
    private String franking;
    private String orderClass;
    /**
     * The field is named order, but its accessors are getOrderGoods and setOrderGoods. Bean-based
     * tools therefore see a property orderGoods, while toString labels it order.
     */
    private List<OrderGood> order=new ArrayList<> ();
    /**
     * Returns the live list rather than a copy, so any change the caller makes changes this order.
     */
    public List<OrderGood> getOrderGoods() {
        return order;
    }

    public String getSumtax() {
        return sumtax;
    }

    public void setSumtax(String sumtax) {
        this.sumtax = sumtax;
    }

    public String getSumprice() {
        return sumprice;
    }

    public void setSumprice(String sumprice) {
        this.sumprice = sumprice;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    @Override
    public String toString() {
        return "Order{" +
                "orderid='" + orderid + '\'' +
                ", IDcard='" + IDcard + '\'' +
                ", address='" + address + '\'' +
                ", consignee='" + consignee + '\'' +
                ", mobile='" + mobile + '\'' +
                ", logisticsid='" + logisticsid + '\'' +
                ", addtime='" + addtime + '\'' +
                ", franking='" + franking + '\'' +
                ", orderClass='" + orderClass + '\'' +
                ", stock='" + stock + '\'' +
                ", sumtax='" + sumtax + '\'' +
                ", sumprice='" + sumprice + '\'' +
                ", freight='" + freight + '\'' +
               ", order="+ order +
                '}';
    }

    /**
     * Replaces the list by reference. Passing null makes later getOrderGoods calls return null,
     * and an add on that result then throws NullPointerException.
     */
    public void setOrderGoods(List<OrderGood> orderGoods) {
        this.order = orderGoods;
    }
    public String getOrderClass() {
        return orderClass;
    }

    public void setOrderClass(String orderClass) {
        this.orderClass = orderClass;
    }
    public String getFranking() {
        return franking;
    }

    public void setFranking(String franking) {
        this.franking = franking;
    }



    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getLogisticsid() {
        return logisticsid;
    }

    public void setLogisticsid(String logisticsid) {
        this.logisticsid = logisticsid;
    }



    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Because the name starts with two capitals, JavaBeans introspection keeps the property name
     * as IDcard instead of lowercasing its first letter.
     */
    public String getIDcard() {
        return IDcard;
    }

    public void setIDcard(String IDcard) {
        this.IDcard = IDcard;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

}

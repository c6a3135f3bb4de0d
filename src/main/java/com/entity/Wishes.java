package com.entity;

/**
 * One goods open for wishing (种草), as api_fav.php mywishlist sends it: price1..price3 are the
 * prices at 100, 200 and 300 wishes, wishNum the wishes so far, isiwish "1" if this user wished it.
 */
public class Wishes {

    private String goodsid;
    private String goodsname;
    private String goodsprice;
    private String picture;
    private String price1;
    private String price2;
    private String price3;
    /**
     * A primitive int, unlike the String prices, so a missing wishNum reads as 0 rather than null.
     */
    private int wishNum;
    /**
     * May be null. Compare it as "1".equals(getIsiwish()).
     */
    private String isiwish;

    public String getGoodsid() {
        return goodsid;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public String getGoodsprice() {
        return goodsprice;
    }

    public String getPicture() {
        return picture;
    }

    public String getPrice1() {
        return price1;
    }

    public String getPrice2() {
        return price2;
    }

    public String getPrice3() {
        return price3;
    }

    public int getWishNum() {
        return wishNum;
    }

    public String getIsiwish() {
        return isiwish;
    }

}

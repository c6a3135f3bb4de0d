package com.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The cart lines chosen for one order, handed between screens as the Serializable extra "cart".
 */
public class CartList implements Serializable{

    /**
     * Null until setCartGoods is called. The list must be a Serializable type such as ArrayList,
     * or putting the extra fails.
     */
    private List<CartGood> cartGoods;

    public List<CartGood> getCartGoods() {
        return cartGoods;
    }

    public void setCartGoods(List<CartGood> cartGoods) {
        this.cartGoods = cartGoods;
    }

}

package com.zenrolin.jianying.bean;

/**
 * One membership plan: its id, name, price and the old price shown struck through.
 */
public class VIPType {

    private String id;
    private String name;
    private String price;
    private String oldPrice;

    /**
     * All four are strings; in MyFragment the price has no currency sign and the old price has
     * one.
     */
    public VIPType(String id, String name, String price, String oldPrice) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.oldPrice = oldPrice;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }
}

package com.zenrolin.jianying.vip;

/**
 * One membership privilege: what it offers and whether it is for an average user.
 */
public class VIPPrivilegeModel {

    private String productFunction;
    private boolean averageUser;

    /**
     * averageUser is true when ordinary users also have the function.
     */
    public VIPPrivilegeModel(String productFunction, boolean averageUser) {
        this.productFunction = productFunction;
        this.averageUser = averageUser;
    }

    public String getProductFunction() {
        return productFunction;
    }

    public boolean isAverageUser() {
        return averageUser;
    }
}

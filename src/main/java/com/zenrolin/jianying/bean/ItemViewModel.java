package com.zenrolin.jianying.bean;

/**
 * One entry of an icon list: the icon's drawable resource and its name.
 */
public class ItemViewModel {

    private int resource;
    private String name;

    /**
     * Both values are set once here; there are no setters.
     */
    public ItemViewModel(int resource, String name) {
        this.resource = resource;
        this.name = name;
    }

    public int getResource() {
        return resource;
    }

    public String getName() {
        return name;
    }
}

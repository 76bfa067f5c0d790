/*
 * Holds one comment's display data, which is set once through the constructor and only read back
 * through getters. MyFragment builds a fixed list of these.
 */
package com.zenrolin.jianying.vip;

/**
 * One user comment: the user's head image resource, name and description, the text and a label.
 */
public class CommentModel {

    /**
     * A drawable resource id; MyFragment passes android.R.drawable values.
     */
    private int headImg;
    private String userName;
    private String userDesc;
    private String content;
    private String label;

    public CommentModel(int headImg, String userName, String userDesc, String content, String label) {
        this.headImg = headImg;
        this.userName = userName;
        this.userDesc = userDesc;
        this.content = content;
        this.label = label;
    }

    public int getHeadImg() {
        return headImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }
}

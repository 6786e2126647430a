/*
 * One banner entry: an image address and a link, both fixed once built.
 */
package com.kevin.loopview.internal;

/**
 * 轮播图的一项: 图片地址和点击跳转的链接
 */
public class ItemData {

    private final String imageUrl;
    private final String link;

    public ItemData(String imageUrl, String link) {
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}

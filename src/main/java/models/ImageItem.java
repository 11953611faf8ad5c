/*
 * Holds one sticker or overlay item filled through its setters. getUrl returns the value given to
 * setImageUrl.
 */
package models;

public class ImageItem {
    private String name;
    private String changeTag;
    private String imageUrl;
    private String productId;

    public void setName(String name) {
        this.name = name;
    }

    public void setChangeTag(String changeTag) {
        this.changeTag = changeTag;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return imageUrl;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}

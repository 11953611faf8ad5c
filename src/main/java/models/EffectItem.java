/*
 * Holds one effect entry filled through its setters. Of its four strings, the image value is the
 * one read back, through getImage.
 */
package models;

public class EffectItem {
    private String name;
    private String changeTag;
    private String image;
    private String productId;

    public void setName(String name) {
        this.name = name;
    }

    public void setChangeTag(String changeTag) {
        this.changeTag = changeTag;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}

/*
 * Holds one wallpaper's image URL, set and read through accessors.
 */
package models;

public class Wallpaper {
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

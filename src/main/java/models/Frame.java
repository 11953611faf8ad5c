/*
 * Holds one entry of a paged list: its name, image URL and the next-page URL, which getNextPage
 * returns.
 */
package models;

public class Frame {
    private String name;
    private String imageUrl;
    private String nextUrl;

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public String getNextPage() {
        return nextUrl;
    }
}

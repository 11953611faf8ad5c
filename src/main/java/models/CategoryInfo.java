/*
 * Holds one category entry as strings set one by one through its setters; callers read back its
 * name, image URL and id.
 */
package models;

public class CategoryInfo {
    private String name;
    private String version;
    private String imageUrl;
    private String packageId;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The id stays the String it was set with and is not parsed into a number.
     */
    public String getId() {
        return id;
    }
}

/*
 * Holds a tab's name and id; the name is read back through getTitle rather than getName.
 */
package models;

public class CategoryTab {
    private String name;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

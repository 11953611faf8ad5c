/*
 * A category with a name, a version number and an id, set through setters; getters read back only
 * the name and the id.
 */
package models;

public class NumberedCategory {
    private String name;
    private int version;
    private int id;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

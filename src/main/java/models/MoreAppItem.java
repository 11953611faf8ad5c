/*
 * Holds a name, icon URL, app id and package name filled through setters; the getters read them
 * back under other names: getTitle gives the name, getImageUrl the icon URL, getAppPackage the
 * package name.
 */
package models;

public class MoreAppItem {
    private String name;
    private String iconUrl;
    private String appId;
    private String packageName;

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return iconUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppPackage() {
        return packageName;
    }
}

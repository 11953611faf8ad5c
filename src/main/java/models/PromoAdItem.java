/*
 * A promoted app entry with a name, icon URL, app URL and app id, each set through a setter;
 * getters read back the name, icon URL and app id.
 */
package models;

public class PromoAdItem {
    private String name;
    private String iconUrl;
    private String appUrl;
    private String appId;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}

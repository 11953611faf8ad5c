/*
 * Pairs a preview image URL with a frame JSON string; both are plain strings set and read through
 * accessors.
 */
package models;

public class Template {
    private String previewUrl;
    private String frameJson;

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setFrameJson(String frameJson) {
        this.frameJson = frameJson;
    }

    public String getFrameJson() {
        return frameJson;
    }
}

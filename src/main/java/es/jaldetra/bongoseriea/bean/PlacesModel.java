/*
 * A plain data holder: the constructor fixes the place id and the three texts, while the image
 * category, custom name and timestamp have setters and can change later.
 */
package es.jaldetra.bongoseriea.bean;

/**
 * A place shown in the search, favourite and history lists. Plain fields, so gson stores it as
 * JSON through SPUtil. The timestamp starts at the creation time.
 */
public class PlacesModel {
    private int imageCategoryId;
    private String placeId;
    private String fullText;
    private String primaryText;
    private String secondaryText;
    /**
     * Not set by the constructor, so it is null until setCustomName is called.
     */
    private String customName;
    /**
     * Milliseconds since the epoch, as given by System.currentTimeMillis.
     */
    private Long timestamp;

    public PlacesModel(int imageId, String placeId, String fullText, String primaryText, String secondaryText) {
        this.imageCategoryId = imageId;
        this.placeId = placeId;
        this.fullText = fullText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.timestamp = System.currentTimeMillis();
    }

    public int getImageCategoryId() {
        return imageCategoryId;
    }

    public void setImageCategoryId(int imageCategoryId) {
        this.imageCategoryId = imageCategoryId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getFullText() {
        return fullText;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}

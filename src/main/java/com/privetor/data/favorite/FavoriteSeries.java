/*
 * Holds one followed series together with its brand, as public fields plus bean accessors. Ids are
 * strings here, unlike CarRankCount's int seriesId, so matching the two needs a conversion.
 */
package com.privetor.data.favorite;

/**
 * A new-car series the user follows.
 */
public class FavoriteSeries {
    public String brandId;
    public String brandName;
    public String seriesId;
    public String seriesName;
    public String seriesImage;
    /**
     * A single range string rather than separate low and high numbers, so it cannot be sorted or
     * filtered numerically without parsing.
     */
    public String priceRange;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesImage() {
        return seriesImage;
    }

    public void setSeriesImage(String seriesImage) {
        this.seriesImage = seriesImage;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }
}

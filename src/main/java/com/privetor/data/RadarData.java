/*
 * Holds one entry made of a title, a subtitle and a percentage given to the constructor, plus
 * series and value strings that start null and are filled later through setters or directly, since
 * both fields are public.
 */
package com.privetor.data;

public class RadarData {
    private String title;
    private double percentage;

    public String getSeries() {
        return series;
    }

    public String series;
    private String subTitle;

    public RadarData(final String title, final String subTitle,
                     final double percentage) {
        super();
        // No setter exists for percentage, so it keeps the value passed here.
        this.percentage = percentage;
        this.title = title;
        this.subTitle = subTitle;
    }


    public double getPercentage() {
        return percentage;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String value;


    public void setSeries(String series) {
        this.series = series;
    }

    public String getTitle() {

        return title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
    public String getValue() {
        return value;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

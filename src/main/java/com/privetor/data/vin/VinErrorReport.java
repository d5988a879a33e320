/*
 * Collects a VIN error report for Gson: the VIN, free text, four single photo references and a
 * list of extra pictures, each stored as given. JSON keys are snake_case and Java fields
 * camelCase. Renaming a field leaves the JSON unchanged, but editing an annotation value changes
 * the key that is read and written.
 */
package com.privetor.data.vin;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VinErrorReport {

    @SerializedName("vin")
    private String vin;
    @SerializedName("content")
    private String content;
    @SerializedName("front_pic")
    private String frontPic;
    @SerializedName("drive_licence_pic")
    private String driveLicencePic;
    @SerializedName("vehicle_licence_pic")
    private String vehicleLicencePic;
    @SerializedName("console_pic")
    private String consolePic;
    /**
     * Unlike the four named photo fields, this is a list, and it stays null when the key is absent
     * or never set.
     */
    @SerializedName("pic")
    private List<String> pic;

    public String getConsolePic() {
        return consolePic;
    }

    public String getContent() {
        return content;
    }

    public String getDriveLicencePic() {
        return driveLicencePic;
    }

    public String getFrontPic() {
        return frontPic;
    }

    public List<String> getPic() {
        return pic;
    }

    public String getVehicleLicencePic() {
        return vehicleLicencePic;
    }

    public String getVin() {
        return vin;
    }

    public void setConsolePic(String consolePic) {
        this.consolePic = consolePic;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDriveLicencePic(String driveLicencePic) {
        this.driveLicencePic = driveLicencePic;
    }

    public void setFrontPic(String frontPic) {
        this.frontPic = frontPic;
    }

    public void setPic(List<String> pic) {
        this.pic = pic;
    }

    public void setVehicleLicencePic(String vehicleLicencePic) {
        this.vehicleLicencePic = vehicleLicencePic;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}

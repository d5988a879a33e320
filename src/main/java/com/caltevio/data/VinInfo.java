/*
 * Carries the identifiers of one vehicle (its VIN, plate number and engine number) as strings,
 * together with a java.io.File. Serializing the object writes the File's path, not the file's
 * contents.
 */
package com.caltevio.data;

import java.io.File;
import java.io.Serializable;

public class VinInfo implements Serializable{

    private String vin;
    private String plate_num;
    private String engine_num;
    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getEngine_num() {
        return engine_num;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public String getPlate_num() {
        return plate_num;
    }

    public void setPlate_num(String plate_num) {
        this.plate_num = plate_num;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVin() {
        return this.vin;
    }
}

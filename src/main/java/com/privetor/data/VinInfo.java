/*
 * Holds a VIN, an engine number and a plate number as strings, together with a File. The class is
 * Serializable, and java.io.File is serializable too, so the file path travels with the object but
 * the file's contents do not.
 */
package com.privetor.data;

import java.io.File;
import java.io.Serializable;

public class VinInfo implements Serializable {
    private String vin;
    private String engine_num;
    private String plate_num;

    private File file;

    public String getEngine_num() {
        return engine_num;
    }

    public File getFile() {
        return file;
    }

    public String getPlate_num() {
        return plate_num;
    }

    public String getVin() {
        return vin;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setPlate_num(String plate_num) {
        this.plate_num = plate_num;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}

/*
 * Public mutable fields, each initialised to an empty string. A fresh instance therefore reads as
 * empty text rather than null, unless something assigns null later.
 */
package com.caltevio.data.keepsell;

/**
 * What the licence recognition answers for a keep-sell order: the stored licence picture and the
 * car it shows (brand, city, plate, engine number, VIN, usage). The screen compares brand_id and
 * city_name with its own choices and sends the rest with the order. Empty until a photo is
 * recognised.
 */
public class KeepSellCheckPhotoBean {
    public String brand_id = "";
    public String city_name = "";
    public String license_pic = "";
    public String vin = "";
    public String car_no = "";
    public String engine_no = "";
    public String vehicle_usage = "";
}

/*
 * Stores one past assessment entry (ids, city, prices, mileage, registration date, series name and
 * title) behind plain getters and setters. The public string constants give fixed key names for
 * these values, so code that writes or reads entries by key can share one spelling. The class
 * itself never uses the constants.
 */
package com.privetor.data;

import java.util.Date;

public class AssessHistoryInfo
{
  /**
   * Each constant's text matches a field name except ASSESS_TYPE, whose text "assessType" differs
   * from the field name type.
   */
  public static final String ASSDATE = "assDate";
  public static final String ASSESS_TYPE = "assessType";
  public static final String BRANDID = "brandId";
  public static final String CITY = "city";
  public static final String DEALER_PRICE = "dealerPrice";
  public static final String ID = "id";
  public static final String MILESTR = "mileStr";
  public static final String MODELID = "modelId";
  public static final String PRICE = "price";
  public static final String REGDATE = "regDate";
  public static final String SERIESID = "seriesId";
  public static final String SERIESNAME = "seriesName";
  public static final String TITLE = "title";
  private String assDate;
  /**
   * The ids are primitives, so an unset brandId, modelId or seriesId reads as 0 and an unset id as
   * 0L, never null.
   */
  private int brandId;
  private String city;
  private String dealerPrice;
  private long id;
  private String mileStr;
  private int modelId;
  private String price;
  /**
   * regDate is a mutable Date, and the setter stores the object it is given while the getter
   * returns that same object, so changing it elsewhere changes this entry.
   */
  private Date regDate;
  private int seriesId;
  /**
   * Starts as an empty string, so getSeriesName returns "" rather than null unless setSeriesName
   * is given null.
   */
  private String seriesName = "";
  private String title;
  private String type;

  public String getAssDate()
  {
    return this.assDate;
  }

  public int getBrandId()
  {
    return this.brandId;
  }

  public String getCity()
  {
    return this.city;
  }

  public String getDealerPrice()
  {
    return this.dealerPrice;
  }

  public long getId()
  {
    return this.id;
  }

  public String getMileStr()
  {
    return this.mileStr;
  }

  public int getModelId()
  {
    return this.modelId;
  }

  public String getPrice()
  {
    return this.price;
  }

  public Date getRegDate()
  {
    return this.regDate;
  }

  public int getSeriesId()
  {
    return this.seriesId;
  }

  public String getSeriesName()
  {
    return this.seriesName;
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getType()
  {
    return this.type;
  }

  public void setAssDate(String assDate)
  {
    this.assDate = assDate;
  }

  public void setBrandId(int brandId)
  {
    this.brandId = brandId;
  }

  public void setCity(String city)
  {
    this.city = city;
  }

  public void setDealerPrice(String dealerPrice)
  {
    this.dealerPrice = dealerPrice;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public void setMileStr(String mileStr)
  {
    this.mileStr = mileStr;
  }

  public void setModelId(int modelId)
  {
    this.modelId = modelId;
  }

  public void setPrice(String price)
  {
    this.price = price;
  }

  public void setRegDate(Date regDate)
  {
    this.regDate = regDate;
  }

  public void setSeriesId(int seriesId)
  {
    this.seriesId = seriesId;
  }

  public void setSeriesName(String seriesName)
  {
    this.seriesName = seriesName;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setType(String type)
  {
    this.type = type;
  }
}

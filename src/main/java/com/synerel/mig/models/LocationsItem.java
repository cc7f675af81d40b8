/*
 * Gson model for one location entry: the country code and name, a count of configurations, and two
 * flag values. Absent keys leave any field null.
 */
package com.synerel.mig.models;

import com.google.gson.annotations.SerializedName;

public class LocationsItem {
    /**
     * Kept as text exactly as sent; Gson also reads a JSON number here into this string, so
     * numeric use needs parsing.
     */
    @SerializedName("config_count")
    private String configCount;

    @SerializedName("code")
    private String code;

    @SerializedName("country_name")
    private String countryName;

    @SerializedName("circle_flag")
    private String circleFlag;

    @SerializedName("normal_flag")
    private String normalFlag;

    public void setConfigCount(String configCount){
        this.configCount = configCount;
    }

    public String getConfigCount(){
        return configCount;
    }

    public void setCode(String code){
        this.code = code;
    }

    public String getCode(){
        return code;
    }

    public void setCountryName(String countryName){
        this.countryName = countryName;
    }

    public String getCountryName(){
        return countryName;
    }

    public void setCircleFlag(String circleFlag){
        this.circleFlag = circleFlag;
    }

    public String getCircleFlag(){
        return circleFlag;
    }

    public void setNormalFlag(String normalFlag){
        this.normalFlag = normalFlag;
    }

    public String getNormalFlag(){
        return normalFlag;
    }
}

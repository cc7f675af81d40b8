/*
 * One entry of the "configs" items list as mapped by Gson: the configuration content as text, an
 * uptime number, an address, and the country code and name. Absent keys leave the strings null and
 * the uptime 0.
 */
package com.synerel.mig.models;

import com.google.gson.annotations.SerializedName;

public class ConfigItems {
    @SerializedName("config_content")
    private String configContent;
    /**
     * Parsed as a long, so values above the int range still fit.
     */
    @SerializedName("config_uptime")
    private long configUptime;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("config_ip")
    private String configIp;
    @SerializedName("country_name")
    private String countryName;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setConfigIp(String configIp) {
        this.configIp = configIp;
    }

    public String getConfigIp() {
        return configIp;
    }

    public void setConfigUptime(long configUptime) {
        this.configUptime = configUptime;
    }

    public long getConfigUptime() {
        return configUptime;
    }

    public void setConfigContent(String configContent) {
        this.configContent = configContent;
    }

    public String getConfigContent() {
        return configContent;
    }
}

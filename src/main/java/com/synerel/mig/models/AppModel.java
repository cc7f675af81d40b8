/*
 * Gson target for the top level of the start response: the "app_settings" object and the "configs"
 * wrapper. Each field is left null when its key is absent.
 */
package com.synerel.mig.models;

import com.google.gson.annotations.SerializedName;

public class AppModel {
    @SerializedName("app_settings")
    private AppSettings appSettings;

    @SerializedName("configs")
    private ConfigModel configModel;

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public ConfigModel getConfigModel() {
        return configModel;
    }

    public void setConfigModel(ConfigModel configModel) {
        this.configModel = configModel;
    }
}

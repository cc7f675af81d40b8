/*
 * Wrapper for the "configs" object, holding a count, the list of ConfigItems and a status flag,
 * all filled by Gson. The count is read as sent and not checked against the list size, and items
 * is null when its key is absent.
 */
package com.synerel.mig.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigModel {
    @SerializedName("count")
    private int count;

    @SerializedName("items")
    private List<ConfigItems> items;

    @SerializedName("status")
    private boolean status;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setItems(List<ConfigItems> items) {
        this.items = items;
    }

    public List<ConfigItems> getItems() {
        return items;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isStatus() {
        return status;
    }
}

/*
 * Plain Gson model of a navigation entry, with setters as well as getters, so entries can also be
 * built or changed in code.
 */
package com.zalverel.config.model;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.NavigationType;

/**
 * A navigation item: a link or a category, with its label and endpoint.
 */
public class Navigation {
    /**
     * Unlike the ConfigBase classes, this class has no validateFields, so absent keys stay null.
     */
    @SerializedName("label")
    private String label;
    @SerializedName("type")
    private NavigationType type;
    @SerializedName("endpoint_url")
    private String endpointUrl;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public NavigationType getType() {
        return type;
    }

    public void setType(NavigationType type) {
        this.type = type;
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }

    public void setEndpointUrl(String endpointUrl) {
        this.endpointUrl = endpointUrl;
    }
}

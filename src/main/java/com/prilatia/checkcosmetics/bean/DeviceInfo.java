/*
 * Gathers app and device details through setters only, and getJsonObject turns them into a Gson
 * JsonObject. Nothing else reads the private fields. Gson reads them by reflection, so each field
 * name is the JSON key, and renaming a field changes what is sent. Unset fields stay null, and
 * Gson omits nulls by default, so those keys are absent.
 */
package com.prilatia.checkcosmetics.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Device details sent with the start-up config request.
 */
public class DeviceInfo {
    private String appVersion;
    private String bundleid;
    private String firstOpen;
    private String deviceId;
    private String userAgent;
    private String latitude;
    private String longitude;
    private String networkAc;
    private String deviceManufacturer;
    private String deviceType;
    private String deviceVersion;
    private String screenResolution;
    /**
     * A plain string, so the other details travel as one escaped JSON string value, not a nested
     * object.
     */
    private String deviceInfo;

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setBundleid(String bundleid) { this.bundleid = bundleid; }
    public void setFirstOpen(String firstOpen) { this.firstOpen = firstOpen; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setNetworkAc(String networkAc) { this.networkAc = networkAc; }
    public void setDeviceManufacturer(String deviceManufacturer) { this.deviceManufacturer = deviceManufacturer; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public void setDeviceVersion(String deviceVersion) { this.deviceVersion = deviceVersion; }
    public void setScreenResolution(String screenResolution) { this.screenResolution = screenResolution; }
    public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }

    public JsonObject getJsonObject() {
        // Builds a fresh tree on each call, reflecting the fields as they are at that moment.
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}

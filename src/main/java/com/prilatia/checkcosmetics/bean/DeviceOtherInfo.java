/*
 * A set-only holder of hardware, network and identifier readings whose fields are read only by
 * reflection-based serialisation. Field names therefore become the JSON keys, and renaming one
 * changes the output. Every value is a String, so numeric readings such as memory sizes and the
 * SDK level arrive formatted by the caller. The class does no checking or conversion. Any setter
 * left uncalled leaves its field null.
 */
package com.prilatia.checkcosmetics.bean;

/**
 * Hardware, network and identifier details, sent as one JSON string inside DeviceInfo.
 */
public class DeviceOtherInfo {
    private String display;
    private String networkOperator;
    private String networkType;
    private String networkOperatorName;
    private String deviceSoftwareVersion;
    private String model;
    private String hardware;
    private String radioVersion;
    private String sdkVersion;
    private String release;
    private String cpu;
    private String product;
    private String manufacturer;
    private String codeName;
    /**
     * Memory figures are whatever text the caller passes. Units and rounding are decided outside
     * this class.
     */
    private String totalMemory;
    /**
     * Set separately from totalMemory; nothing here relates the two values.
     */
    private String availMemory;
    private String uuid;
    private String imei;
    private String imsi;
    private String serialNumber;
    private String androidId;
    private String cpuInfo;
    private String language;
    /**
     * Stored as text, with no parsing or validation.
     */
    private String gsmCellLocation;

    public void setDisplay(String display) { this.display = display; }
    public void setNetworkOperator(String networkOperator) { this.networkOperator = networkOperator; }
    public void setNetworkType(String networkType) { this.networkType = networkType; }
    public void setNetworkOperatorName(String networkOperatorName) { this.networkOperatorName = networkOperatorName; }
    public void setDeviceSoftwareVersion(String deviceSoftwareVersion) { this.deviceSoftwareVersion = deviceSoftwareVersion; }
    public void setModel(String model) { this.model = model; }
    public void setHardware(String hardware) { this.hardware = hardware; }
    public void setRadioVersion(String radioVersion) { this.radioVersion = radioVersion; }
    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public void setRelease(String release) { this.release = release; }
    public void setCpu(String cpu) { this.cpu = cpu; }
    public void setProduct(String product) { this.product = product; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public void setCodeName(String codeName) { this.codeName = codeName; }
    public void setTotalMemory(String totalMemory) { this.totalMemory = totalMemory; }
    public void setAvailMemory(String availMemory) { this.availMemory = availMemory; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setImei(String imei) { this.imei = imei; }
    public void setImsi(String imsi) { this.imsi = imsi; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public void setAndroidId(String androidId) { this.androidId = androidId; }
    public void setCpuInfo(String cpuInfo) { this.cpuInfo = cpuInfo; }
    public void setLanguage(String language) { this.language = language; }
    public void setGsmCellLocation(String gsmCellLocation) { this.gsmCellLocation = gsmCellLocation; }
}

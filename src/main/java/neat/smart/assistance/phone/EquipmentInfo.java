/*
 * Mutable holder for one device's display and control data, filled through setters and read back
 * through getters with no logic in between except setEquipment. Every field but equipment starts
 * with a non-null default, so getters return a usable value until a setter stores null.
 * HomeGridViewAdapter reads name, equipmentName, controlId, onOrOff and stateText from a list of
 * these to draw each grid cell. The Boolean fields are boxed, so such callers unbox them on use.
 */
package neat.smart.assistance.phone;

import com.tcxy.assistance.DCEquipment;

public class EquipmentInfo {
    private String equipmentName = "未知";
    private String areaId = "";
    private String areaName = "NO";
    private int Id = 0;
    /**
     * Unboxed by HomeGridViewAdapter to choose the cell icon and, when true, the area's coloured
     * background; storing null would make that unboxing throw.
     */
    private Boolean onOrOff = false;
    private Boolean isTiming = false;
    private String name = "";
    private int controlId = 0;
    private String line = "";
    /**
     * Shown as the cell's corner label; HomeGridViewAdapter matches exact values of it to change
     * the label's colour and text size.
     */
    private String stateText = "一";
    private String DeviceId = "";
    private String username = "";
    private String password = "";

    private Boolean checked = false;
    private String address = "";
    private String subType = "";
    private Boolean allowremote = false;

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public DCEquipment getEquipment() {
        return equipment;
    }

    public String getStateText() {
        return stateText;
    }

    public void setStateText(String stateText) {
        this.stateText = stateText;
    }

    public void setEquipment(DCEquipment equipment) {
        // Stores the result of equipment.copy() instead of the argument itself; passing null
        // throws NullPointerException before anything is stored.
        this.equipment = equipment.copy();
    }

    /**
     * Stays null until setEquipment is called, so getEquipment returns null on a fresh instance.
     */
    private DCEquipment equipment;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public Boolean getAllowremote() {
        return allowremote;
    }

    public void setAllowremote(Boolean allowremote) {
        this.allowremote = allowremote;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public Boolean getOnOrOff() {
        return onOrOff;
    }

    public void setOnOrOff(Boolean onOrOff) {
        this.onOrOff = onOrOff;
    }

    public Boolean getIsTiming() {
        return isTiming;
    }

    public void setIsTiming(Boolean isTiming) {
        this.isTiming = isTiming;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getControlId() {
        return controlId;
    }

    public void setControlId(int controlId) {
        this.controlId = controlId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }
}

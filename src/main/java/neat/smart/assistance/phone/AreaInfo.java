/*
 * Plain holder for one area: its name, label, id, device list, a usage text and a temperature
 * text, each set field by field with no checks.
 */
package neat.smart.assistance.phone;

import java.util.List;

/**
 * One area (spatial) of the home screen and its devices.
 */
public class AreaInfo {
    private String spatialName;
    private String spatialLabel;
    /**
     * getEquipmentInfos returns this list itself, so AreaDetailsDialog.updateData changes these
     * objects in place.
     */
    private List<EquipmentInfo> equipmentInfos;
    private int areaId;
    private String equipmentUsedInfo;
    private String areaTemperature;

    public void setSpatialName(String spatialName) {
        this.spatialName = spatialName;
    }

    public String getSpatialLabel() {
        return spatialLabel;
    }

    /**
     * This setter, spelled Lable, is the one that fills the value getSpatialLabel returns.
     */
    public void setSpatialLable(String spatialLabel) {
        this.spatialLabel = spatialLabel;
    }

    public List<EquipmentInfo> getEquipmentInfos() {
        return equipmentInfos;
    }

    public void setEquipmentInfos(List<EquipmentInfo> equipmentInfos) {
        this.equipmentInfos = equipmentInfos;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getEquipmentUsedInfo() {
        return equipmentUsedInfo;
    }

    public void setEquipmentUsedInfo(String equipmentUsedInfo) {
        this.equipmentUsedInfo = equipmentUsedInfo;
    }

    public String getAreaTemperature() {
        return areaTemperature;
    }

    public void setAreaTemperature(String areaTemperature) {
        this.areaTemperature = areaTemperature;
    }
}

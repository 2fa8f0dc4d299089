/*
 * Gson model whose BiometricalInfo JSON array maps to a list of BiometricInfoData entries; the
 * getter and setter just expose that list.
 */
package braverix.reaxium_access_control.beans;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.admin.holder.BiometricInfoData;

import java.util.List;

public class BiometricDataList extends AppBean {

    @SerializedName("BiometricalInfo")
    private List<BiometricInfoData> biometricInfoDataList;

    public List<BiometricInfoData> getBiometricInfoDataList() {
        return biometricInfoDataList;
    }

    public void setBiometricInfoDataList(List<BiometricInfoData> biometricInfoDataList) {
        this.biometricInfoDataList = biometricInfoDataList;
    }
}

/*
 * Gives app-wide access to machine facts. It reads the device model from MainApp each time a check
 * runs, and keeps the RD card frequency in shared preferences under the key "rdCardFreq".
 * getInstance hands out one lazily created instance.
 */
package com.dradebex.hailiaosdk.dto;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.constant.MachineVersion;
import com.dradebex.hailiaosdk.util.SharedPreferencesUtils;

/**
 * 机器信息
 * 
 */
public class InitialDtoMachineInfo {


    private static InitialDtoMachineInfo initialDtoMachineInfo;
    private final String TAG = "InitialDtoMachineInfo";

    /**
     * Parses MainApp's machineVersion string on every call, so a change to that string affects the
     * next isH3 or isL600 check.
     */
    private MachineVersion getMachineVer() {

        return MachineVersion.getFromString(MainApp.getInstance().machineVersion);
    }

    public boolean isH3() {
        return getMachineVer() == MachineVersion.HLH3;
    }

    /**
     * True for both the L600 and W97 models.
     */
    public boolean isL600() {
        return getMachineVer() == MachineVersion.L600 || getMachineVer()== MachineVersion.W97;
    }


    /**
     * Because this method is synchronized, threads racing on the first call still receive one
     * shared instance.
     */
    public synchronized static InitialDtoMachineInfo getInstance() {
        if (initialDtoMachineInfo == null) {
            initialDtoMachineInfo = new InitialDtoMachineInfo();
        }
        return initialDtoMachineInfo;
    }

    /**
     * Reads through SharedPreferencesUtils on each call, so a value written by setRdCardFreq is
     * seen on the next call.
     */
    public int getRdCardFreq() {
        return SharedPreferencesUtils.getInt("rdCardFreq");
    }

    public void setRdCardFreq(int rdCardFreq) {
        SharedPreferencesUtils.put("rdCardFreq", rdCardFreq);
    }


}

package com.lt.game;

/**
 *计费时调用
 */
public interface IJNICharge {
    /**
     * 计费C++调用Java
     */
    void callChargeActivity(String JoyId,String RoleId,String appUserName,String extraStr);
}

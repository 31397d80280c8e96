/*
 * Plain holder for one air-conditioner state as six strings. It is filled through the setters or
 * the six-argument constructor, and is passed to and returned from the remote library's status
 * calls.
 */
package com.rallevia.hremotelib;

public class AirRemoteStatus {
    public String powerStatus;   //开关状态:on/off
    public String airMode;      //设备模式
    public String airTemperature;   //温度
    public String windySpeed;          //风速
    public String airSwing;     //摇摆/扫风
    public String swingPosition; //扫风位置

    /**
     * Leaves every field null; MultiRemote's key check treats a null or empty field as a feature
     * the code lacks.
     */
    public AirRemoteStatus() {

    }

    public AirRemoteStatus(String powerStatus, String airMode, String airTemperature, String windySpeed, String airSwing,
                           String swingPosition) {
        this.powerStatus = powerStatus;
        this.airMode = airMode;
        this.airTemperature = airTemperature;
        this.windySpeed = windySpeed;
        this.airSwing = airSwing;
        this.swingPosition = swingPosition;
    }

    /**
     * Accessor names are short forms of the field names: getPower reads powerStatus, and the same
     * holds for mode, temperature, speed, swing and position.
     */
    public String getPower() {
        return powerStatus;
    }

    public void setPower(String status) {
        this.powerStatus = status;
    }

    public String getMode() {
        return airMode;
    }

    public void setMode(String mode) {
        this.airMode = mode;
    }

    public String getTemperature() {
        return airTemperature;
    }

    public void setTemperature(String temperature) {
        this.airTemperature = temperature;
    }

    public String getSpeed() {
        return windySpeed;
    }

    public void setSpeed(String speed) {
        this.windySpeed = speed;
    }

    public String getSwing() {
        return airSwing;
    }

    public void setSwing(String swing) {
        this.airSwing = swing;
    }

    public String getPosition() {
        return swingPosition;
    }

    public void setPosition(String position) {
        this.swingPosition = position;
    }
}

/*
 * Serializable record named by element 0 and coded by element 1 of its constructor array. Its
 * flower, power, currentFlower, currentPower, update, startDate and endDate values are filled
 * afterwards through setters and read back unchanged through the matching getters.
 */
package com.pelvolix.mclass;

import java.io.Serializable;

public class FlowerClass implements Serializable {
    private String name;
    private String code;
    private String flower;
    private String power;
    private String currentPower;
    private String currentFlower;
    private String update;
    private String startDate;
    private String endDate;

    /**
     * Only the first two elements are read, so an array of two entries is enough.
     */
    public FlowerClass(String[] string){
        name = string[0];
        code = string[1];

        // Every other field starts as an empty string, so getters return "" rather than null until
        // a setter is called with null.
        flower = "";
        power = "";
        currentPower = "";
        currentFlower = "";
        update = "";
        startDate = "";
        endDate = "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlower(String flower) {
        this.flower = flower;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setCurrentPower(String currentPower) {
        this.currentPower = currentPower;
    }

    public void setCurrentFlower(String currentFlower) {
        this.currentFlower = currentFlower;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public void setStartDate(String startDate){
        this.startDate = startDate;
    }

    public void setEndDate(String endDate){
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getFlower() {
        return flower;
    }

    public String getPower() {
        return power;
    }

    public String getCurrentPower() {
        return currentPower;
    }

    public String getCurrentFlower() {
        return currentFlower;
    }

    public String getUpdate() {
        return update;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}

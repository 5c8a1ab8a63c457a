/*
 * Holds one plot's details as eight strings: plot village, variety name, plant type, grower
 * village, grower name, grower F name, grower P number and area. It has only the default
 * constructor and is filled through setters. Because it is Serializable, it can be put into an
 * Intent extra or a Bundle.
 */
package com.valtefen.kisaan.net.utils;

import java.io.Serializable;

/**
 * Every field is a String, so serialization works; a new field of a non-serializable type would
 * make it fail.
 */
public class PlotInfo implements Serializable {

    /**
     * Fields start as empty strings, not null, so a getter returns "" for any value never set.
     */
    private String plotVillage="";
    private String varName="";
    private String plantType="";
    private String growerVillage="";
    private String growerName="";
    private String growerFName="";
    private String growerPNo="";
    private String Area="";

    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    public String getPlantType() {
        return plantType;
    }

    public void setPlantType(String plantType) {
        this.plantType = plantType;
    }

    public String getPlotVillage() {
        return plotVillage;
    }

    public void setPlotVillage(String plotVillage) {
        this.plotVillage = plotVillage;
    }

    public String getGrowerVillage() {
        return growerVillage;
    }

    public void setGrowerVillage(String growerVillage) {
        this.growerVillage = growerVillage;
    }

    public String getGrowerName() {
        return growerName;
    }

    public void setGrowerName(String growerName) {
        this.growerName = growerName;
    }

    public String getGrowerFName() {
        return growerFName;
    }

    public void setGrowerFName(String growerFName) {
        this.growerFName = growerFName;
    }

    public String getGrowerPNo() {
        return growerPNo;
    }

    public void setGrowerPNo(String growerPNo) {
        this.growerPNo = growerPNo;
    }

    public String getArea() {
        return Area;
    }

    /**
     * Area is the only capitalized field, so the assignment needs no this prefix.
     */
    public void setArea(String area) {
        Area = area;
    }


}

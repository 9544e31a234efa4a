/*
 * Holds three row-kind flags, all false by default; Category and DateModel each switch one on.
 */
package com.selvonor.togolist.model;

public class BaseModel {

    public Boolean isSection;
    public Boolean isDate;
    public Boolean isBlinking;

    public BaseModel() {
        isSection = false;
        isDate = false;
        isBlinking = false;
    }
}

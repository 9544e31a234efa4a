package com.selvonor.togolist.model;

public enum Repeat {

    NoRepeat, Day, Week, Month, Year; // list of enumerated type

    //adding a numVal field
    private int numVal;

    //sets numVal on this constant
    //value returned is Repeat (enum type)
    public Repeat setNumVal(int num) {
        // numVal is stored on the shared enum constant, so setting it changes it for every user of
        // that constant.
        this.numVal = num;
        return this;
    }

    //getter for numVal
    public int getNumVal() {
        return numVal;
    }

}

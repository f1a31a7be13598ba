/*
 * Carries a car's condition flags and a list of scratch values, and is Serializable so it can be
 * passed whole.
 */
package com.zendalin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ConditionInfo implements Serializable {

    /**
     * Integer rather than int, so each flag may be null to mean unset. Getters return the stored
     * object, and a caller that unboxes a null gets NullPointerException.
     */
    private Integer scratched;
    /**
     * The getter hands back this same list, so changes made through it alter this object.
     */
    private ArrayList<Integer> scratches;
    private Integer soaked;
    private Integer engine_fixed;
    private Integer odometer_fixed;

    public  Integer getScratched() {
        return scratched;
    }

    public  void setScratched(Integer scratched) {
        this.scratched = scratched;
    }

    public  ArrayList<Integer> getScratches() {
        return scratches;
    }

    public  void setScratches(ArrayList<Integer> scratches) {
        this.scratches = scratches;
    }

    public  Integer getSoaked() {
        return soaked;
    }

    public  void setSoaked(Integer soaked) {
        this.soaked = soaked;
    }

    public  Integer getEngine_fixed() {
        return engine_fixed;
    }

    public  void setEngine_fixed(Integer engine_fixed) {
        this.engine_fixed = engine_fixed;
    }
    public  Integer getOdometer_fixed() {
        return odometer_fixed;
    }

    public  void setOdometer_fixed(Integer odometer_fixed) {
        this.odometer_fixed = odometer_fixed;
    }
}

package com.renrivel.model;

/**
 * One state of the state list.
 */
public class StateModel {

    private String stateName = "";

    public String getStateName() {
        return stateName;
    }
}

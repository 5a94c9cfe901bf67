/*
 * Serializable bean holding one string, infoCode, read and written through its getter and setter.
 */
package com.zenlevio.patient.entity;

import java.io.Serializable;

public class JInfo implements Serializable{

    private String infoCode;

    public String getInfoCode() {
        return infoCode;
    }

    public void setInfoCode(String infoCode) {
        this.infoCode = infoCode;
    }
}

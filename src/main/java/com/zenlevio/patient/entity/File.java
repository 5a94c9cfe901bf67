/*
 * Serializable bean holding three strings (upUrl, vCode, showCode), each with a getter and setter,
 * plus a toString that prints all three.
 */
package com.zenlevio.patient.entity;

import java.io.Serializable;

public class File implements Serializable{

    private String upUrl;
    private String vCode;
    public String getUpUrl() {
        return upUrl;
    }

    /**
     * Each value is wrapped in single quotes, so a null field prints as 'null' rather than being
     * left out.
     */
    @Override
    public String toString() {
        return "File{" +
                "upUrl='" + upUrl + '\'' +
                ", vCode='" + vCode + '\'' +
                ", showCode='" + showCode + '\'' +
                '}';
    }

    public void setUpUrl(String upUrl) {
        this.upUrl = upUrl;
    }

    public String getvCode() {
        return vCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

    public String getShowCode() {
        return showCode;
    }

    public void setShowCode(String showCode) {
        this.showCode = showCode;
    }

    /**
     * Declared after the methods that use it, which Java allows because field order does not
     * matter to instance methods.
     */
    private String showCode;
}

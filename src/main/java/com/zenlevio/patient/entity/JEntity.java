/*
 * Holds a cookie string, a list of JDataEntity and one JInfoEntity, each set and read through
 * plain accessors with no checks.
 */
package com.zenlevio.patient.entity;

import java.util.List;

public class JEntity {

    private String Cookie;

    private List<JDataEntity> JData;

    private JInfoEntity JInfo;

    public void setCookie(String Cookie) {
        this.Cookie = Cookie;
    }

    public void setJData(List<JDataEntity> JData) {
        this.JData = JData;
    }

    public void setJInfo(JInfoEntity JInfo) {
        this.JInfo = JInfo;
    }

    public String getCookie() {
        return Cookie;
    }

    public List<JDataEntity> getJData() {
        return JData;
    }

    public JInfoEntity getJInfo() {
        return JInfo;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing JEntity and must be built
     * from one, as in entity.new JInfoEntity().
     */
    public class JInfoEntity {
        private String infoCode;

        public void setInfoCode(String infoCode) {
            this.infoCode = infoCode;
        }

        public String getInfoCode() {
            return infoCode;
        }
    }
}

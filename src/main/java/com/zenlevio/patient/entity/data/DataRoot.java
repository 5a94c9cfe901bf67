/*
 * Two-level holder: a DataRoot keeps a list of DataRootEntity, and each of those keeps a list of
 * UserEntity.
 */
package com.zenlevio.patient.entity.data;

import java.util.List;

public class DataRoot {

    private List<DataRootEntity> DataRoot;

    public void setDataRoot(List<DataRootEntity> DataRoot) {
        this.DataRoot = DataRoot;
    }

    public List<DataRootEntity> getDataRoot() {
        return DataRoot;
    }

    /**
     * Non-static inner class, so each instance must be created through an enclosing DataRoot
     * instance.
     */
    public class DataRootEntity {

        private List<UserEntity> User;

        public void setUser(List<UserEntity> User) {
            this.User = User;
        }

        public List<UserEntity> getUser() {
            return User;
        }

    }
}

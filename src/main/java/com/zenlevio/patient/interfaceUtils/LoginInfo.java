/*
 * Callback contract for receiving a list of JDataEntity objects.
 */
package com.zenlevio.patient.interfaceUtils;

import com.zenlevio.patient.entity.JDataEntity;

import java.util.List;

public interface LoginInfo {

	void setJDataEntity(List<JDataEntity> jDataEntity);
}

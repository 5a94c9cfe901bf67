package com.zenlevio.patient.interfaceUtils;

import com.zenlevio.patient.entity.JDataEntity;

import java.util.List;

public interface LoginInfo {

	/**
	 * Despite the get prefix, this receives the list instead of returning it.
	 */
	void getJDataEntity(List<JDataEntity> jDataEntity);
}

package com.zenlevio.patient.entity;

/**
 * The account a password reset applied to (SetPasswordAct hands it over in a Message); the same
 * fields as the signed-in user.
 */
public class UserEntity extends com.zenlevio.patient.entity.data.UserEntity {
	private static final long serialVersionUID = 1L;
}

/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package com.zenlevio.patient.entity;

public class DoctorWork {
}

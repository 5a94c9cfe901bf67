/*
 * Stores evaluation data as strings, but only evaluationValue can be read or written from outside,
 * through its getter and setter.
 */
package com.zenlevio.patient.entity;

public class Evaluation {
	private String evaluationActualVal;
	private String evaluationMaxVal;
	private String evaluationNmae;
	private String evaluationValue;
	private String id;
	public String getEvaluationValue() {
		return evaluationValue;
	}
	public void setEvaluationValue(String evaluationValue) {
		this.evaluationValue = evaluationValue;
	}
	
}

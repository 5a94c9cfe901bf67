package com.zenlevio.patient.utils.ab;

/**
 * Shared by the 8-point transform. Ck = cos(k*pi/16) to nine decimals, so outputs carry rounding
 * near 1e-9.
 */
public interface DCT {
	double C1 = 0.980785280; // The constant: cos(pi/16);
	double C2 = 0.923879532; // 0.923879532 = cos(2*pi/16)=cos(pi/8);
	double C3 = 0.831469612; // 0.831469612 = cos(3*pi/16)=cos(3pi/16);
	double C4 = 0.707106781; // 0.707106781 = cos(4*pi/16)=cos(pi/4); 1/sqrt(2)
	double C5 = 0.555570233; // 0.555570233 = cos(5*pi/16)=cos(5pi/16);
	double C6 = 0.382683432; // 0.382683432 = cos(6*pi/16)=cos(3pi/8);
	double C7 = 0.195090322; // 0.195090322 = cos(7*pi/16)=cos(7pi/16);
}

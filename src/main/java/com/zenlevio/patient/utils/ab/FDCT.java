package com.zenlevio.patient.utils.ab;

/**
 * 
 * 
 *         <b> Fast Forward DCT Algorithm </b>
 * 
 *         <p>
 *         Computes the forward Discrete Cosine Transform of an 8x8 block
 *         as a separable transform:
 *         <ul>
 *         <li>i. The input block is copied, the argument is left unchanged.
 *         <li>ii. There is processing by rows and then by columns.
 *         <li>iii. Each pass writes its outcome back into the same matrix.
 * 
 *         </ul>
 *         </p>
 * 
 *       
 */
public class FDCT implements DCT {

	/**
	 * Reads only block[0..7][0..7]. A smaller block throws ArrayIndexOutOfBoundsException. Returns
	 * a new array, and the argument is left unchanged.
	 */
	public static double[][] fDctTransform(double[][] block) {

		// Working copy, because both passes overwrite their row or column in place.
		double[][] dct_block = new double[8][8];
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				dct_block[i][j] = block[i][j];
			}
		}

		double Tmp0, Tmp1, Tmp2, Tmp3, Tmp4, Tmp5, Tmp6, Tmp7, Tmp10, Tmp11, Tmp12, Tmp13;

		double[][] pBlock = dct_block;

		/*
		 * Transform the matrix rows.
		 */
		for (int rIndex = 0; rIndex <= 7; rIndex++) {

			// All eight inputs of the row go into the Tmp sums and differences before any output
			// is written. That is what lets the outputs reuse the same row.
			Tmp0 = pBlock[rIndex][0] + pBlock[rIndex][7]; // f0 + f7
			Tmp7 = pBlock[rIndex][0] - pBlock[rIndex][7]; // f0 - f7
			Tmp1 = pBlock[rIndex][1] + pBlock[rIndex][6]; // f1 + f6
			Tmp6 = pBlock[rIndex][1] - pBlock[rIndex][6]; // f1 - f6
			Tmp2 = pBlock[rIndex][2] + pBlock[rIndex][5]; // f2 + f5
			Tmp5 = pBlock[rIndex][2] - pBlock[rIndex][5]; // f2 - f5
			Tmp3 = pBlock[rIndex][3] + pBlock[rIndex][4]; // f3 + f4
			Tmp4 = pBlock[rIndex][3] - pBlock[rIndex][4]; // f3 - f4

			/*
			 * Perform the even part.
			 */
			Tmp10 = Tmp0 + Tmp3; // f0 + f3;
			Tmp12 = Tmp0 - Tmp3; // f0 - f3;
			Tmp11 = Tmp1 + Tmp2; // f1 + f2;
			Tmp13 = Tmp1 - Tmp2; // f1 - f2;

			// Each pass scales by 1/2, which with C4 gives the orthonormal factor 1/sqrt(8) for
			// DC. A row of eight 1s gives C4*8/2 = 2.83. An all-1 block ends with DC 8 and all
			// other coefficients 0.
			pBlock[rIndex][0] = (C4 * (Tmp10 + Tmp11)) / 2;
			pBlock[rIndex][4] = (C4 * (Tmp10 - Tmp11)) / 2;

			pBlock[rIndex][2] = (C2 * Tmp12 + C6 * Tmp13) / 2;
			pBlock[rIndex][6] = (C6 * Tmp12 - C2 * Tmp13) / 2;

			/*
			 * Perform the odd part.
			 */
			pBlock[rIndex][1] = (Tmp7 * C1 + Tmp6 * C3 + Tmp5 * C5 + Tmp4 * C7) / 2;
			pBlock[rIndex][3] = (Tmp7 * C3 - Tmp6 * C7 - Tmp5 * C1 - Tmp4 * C5) / 2;
			pBlock[rIndex][5] = (Tmp7 * C5 - Tmp6 * C1 + Tmp5 * C7 + Tmp4 * C3) / 2;
			pBlock[rIndex][7] = (Tmp7 * C7 - Tmp6 * C5 + Tmp5 * C3 - Tmp4 * C1) / 2;
		}

		/*
		 * Transform the matrix columns.
		 */
		for (int cIndex = 0; cIndex <= 7; cIndex++) {

			// Columns are taken from the row-pass results, so this pass must run after the row
			// loop has finished all eight rows.
			Tmp0 = pBlock[0][cIndex] + pBlock[7][cIndex]; // f0 + f7
			Tmp7 = pBlock[0][cIndex] - pBlock[7][cIndex]; // f0 - f7
			Tmp1 = pBlock[1][cIndex] + pBlock[6][cIndex]; // f1 + f6
			Tmp6 = pBlock[1][cIndex] - pBlock[6][cIndex]; // f1 - f6
			Tmp2 = pBlock[2][cIndex] + pBlock[5][cIndex]; // f2 + f5
			Tmp5 = pBlock[2][cIndex] - pBlock[5][cIndex]; // f2 - f5
			Tmp3 = pBlock[3][cIndex] + pBlock[4][cIndex]; // f3 + f4
			Tmp4 = pBlock[3][cIndex] - pBlock[4][cIndex]; // f3 - f4

			/*
			 * Perform the even part.
			 */
			Tmp10 = Tmp0 + Tmp3; // f0 + f3;
			Tmp12 = Tmp0 - Tmp3; // f0 - f3;
			Tmp11 = Tmp1 + Tmp2; // f1 + f2;
			Tmp13 = Tmp1 - Tmp2; // f1 - f2;

			pBlock[0][cIndex] = (C4 * (Tmp10 + Tmp11)) / 2;
			pBlock[4][cIndex] = (C4 * (Tmp10 - Tmp11)) / 2;

			pBlock[2][cIndex] = (C2 * Tmp12 + C6 * Tmp13) / 2;
			pBlock[6][cIndex] = (C6 * Tmp12 - C2 * Tmp13) / 2;

			/*
			 * Perform the odd part.
			 */
			pBlock[1][cIndex] = (Tmp7 * C1 + Tmp6 * C3 + Tmp5 * C5 + Tmp4 * C7) / 2;
			pBlock[3][cIndex] = (Tmp7 * C3 - Tmp6 * C7 - Tmp5 * C1 - Tmp4 * C5) / 2;
			pBlock[5][cIndex] = (Tmp7 * C5 - Tmp6 * C1 + Tmp5 * C7 + Tmp4 * C3) / 2;
			pBlock[7][cIndex] = (Tmp7 * C7 - Tmp6 * C5 + Tmp5 * C3 - Tmp4 * C1) / 2;
		}

		// The same array as dct_block: the copy, not the caller's block.
		return pBlock;

	}
}

/*
 * Holds one operand pair and an operation code: 0 add, 1 subtract, 2 multiply, 3 divide. getAnswer
 * computes the result on demand, and any other code yields 0.
 */
package com.miritor.mathpractice;

public class Problem {

	private long firstOperand;
	private long secondOperand;
	private int operation;
	public Problem(long first, long second, int op){
		firstOperand = first;
		secondOperand = second;
		operation = op;
	}
	public long getFirstOperand() {
		return firstOperand;
	}
	
	
	public long getSecondOperand(){
		return secondOperand;
	}
	
    public long getAnswer(){
		
		long answer = 0;
		switch(operation){
		case 0:
			answer = firstOperand + secondOperand;
			break;
		case 1:
			answer = firstOperand - secondOperand;
			break;
		case 2:
			answer = firstOperand * secondOperand;
			break;	
		case 3:
			// Integer division truncates, e.g. 12 / 4 = 3.
			answer = firstOperand / secondOperand;
			break;
		}
		return answer;
	}
}

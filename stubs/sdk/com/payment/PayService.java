// Stand-in for the online payment service PayActivity uses: answers unpaid unless a test has called setAnswerPaid(true).
package com.payment;

public class PayService {
	public static final String PAY_WAY = "在线支付";
	private static volatile boolean answerPaid;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/** 支付订单，阻塞调用，须在工作线程；返回是否已支付 */
	public static boolean pay(String orderId, String amount) {
		return answerPaid;
	}
}

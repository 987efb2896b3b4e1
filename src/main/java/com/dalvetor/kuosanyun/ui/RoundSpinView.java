package com.dalvetor.kuosanyun.ui;

/**
 * Holds only the dismiss listener type that MoreWindow adapts.
 */
public class RoundSpinView {
	// told when the share window closes
	public interface OnShareDismissListener {
		void onShareDismiss();
	}
}

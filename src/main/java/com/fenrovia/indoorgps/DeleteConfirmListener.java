/*
 * After the user confirms, calls onDelete on the view dialog's action listener, if one is set,
 * then dismisses the view dialog in either case.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener
{
	final DeleteClickListener outer;
	DeleteConfirmListener(DeleteClickListener owner)
	{
		outer = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(outer.owner.listener!=null)
			outer.owner.listener.onDelete();
		outer.owner.dismiss();
	}
}

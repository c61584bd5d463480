/*
 * Shows short status messages in the activity's viewMsg text view and alert dialogs whose button
 * presses are reported back to the activity by reflection. showtitlemessage colours and fills the
 * view, then schedules a timed clear. display sets the title and message and picks a button
 * layout; each button invokes the named activity method with a button code, then cancels the
 * dialog.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.lang.reflect.Method;

public class MsgWnd {

	/**
	 * Replaced by every getInstance call, so it holds the most recently created instance.
	 */
	private static MsgWnd msgobj = null;

	private Activity parent;

	/**
	 * Created only by the two-argument constructor; display and the display_ methods build on it.
	 */
	private AlertDialog.Builder ab;

	private String methodname;	// method name to be invoked (dialog callback caller method)

	/**
	 * Null when the current layout has no viewMsg view, in which case showtitlemessage does
	 * nothing.
	 */
	private TextView viewmsg;

	public static final int MsgOK = 1;
	public static final int MsgYesNo = 2;
	public static final int MsgYesNoCancel = 3;

	public static final int INFO_MSG = 1;
	public static final int ERR_MSG = 2;

	public static final long SHORT_MSG = 5000;
	public static final long LONG_MSG = 9000;

// values passed as dialog callback method argument when button pressed
	public static int OK_PRESSED = -1;
	public static int YES_PRESSED = 1;
	public static int NO_PRESSED = 2;
	public static int CANCEL_PRESSED = 3;

	/**
	 * Builds a new instance on each call; this form sets neither a callback name nor a dialog
	 * builder.
	 */
	public static MsgWnd getInstance(Activity ctx) {

		msgobj = new MsgWnd(ctx);

		return msgobj;
	}

	/**
	 * methodname must name a public method of the activity's class taking one Integer; buttons
	 * pass it one of the PRESSED codes.
	 */
	public static MsgWnd getInstance(Activity act, String methodname) {

		msgobj = new MsgWnd(act, methodname);

		return msgobj;
	}

	private MsgWnd(Activity parent) {

		this.parent = parent;

		get_msgview();
	}

	private MsgWnd(Activity parent, String methodname) {

		this.parent = parent;
		this.methodname = methodname;

		ab = new AlertDialog.Builder(parent);

		get_msgview();
	}

	private void get_msgview() {

		// Searches the activity's current content, so the layout must already be set.
		viewmsg = (TextView) parent.findViewById(R.id.viewMsg);

	}

	public void showtitlemessage(String msg, int type, final long delay) {

		if (viewmsg != null) {
			// Any other type keeps the view's current background.
			switch (type) {
				case INFO_MSG:
					viewmsg.setBackgroundResource(R.drawable.msg_view);
					break;
				case ERR_MSG:
					viewmsg.setBackgroundColor(parent.getResources().getColor(
							R.color.err_msgbg));
					break;
			}

			viewmsg.setText(msg);

			// clear the message after the given delay, unless a newer message has replaced it
			final Runnable clear = new Runnable() {

				public void run() {
					if (viewmsg.getTag() == this) {
						viewmsg.setText("");
						viewmsg.setBackgroundResource(R.drawable.msg_view);
					}
				}
			};
			// Tagging the view with this clear turns any earlier pending clear into a no-op: if A
			// is shown for 5000 ms and B for 5000 ms two seconds later, A's clear at 5000 ms finds
			// B's runnable in the tag and skips, and B clears at 7000 ms.
			viewmsg.setTag(clear);
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// The Handler is created inside the UI-thread runnable so the delayed clear
					// runs on the main looper. The view's tag holds the newest message's clear.
					final Handler handler = new Handler();

					handler.postDelayed(clear, delay);
				}
			});
		}
	}

	public void display(String title, String msg, int btns) {

		ab.setTitle(title);
		ab.setMessage(msg);

		// Any other btns value sets the title and message but shows no dialog.
		switch (btns) {
			case MsgOK:
				display_btn();
				break;
			case MsgYesNo:
				display_2btns();
				break;
			case MsgYesNoCancel:
				display_3btns();
				break;
		}

		Log.e("Careful!", "Debug message in WLAN !");

	}

	protected void display_btn() {

		// getMethod finds only public methods, inherited ones included, with a single Integer
		// parameter; the int code is boxed for invoke. Any lookup or invocation failure is caught,
		// and the dialog is cancelled either way.
		ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Method savemethod = null;
				try {
					savemethod = parent.getClass().getMethod(methodname,
							Integer.class);
					savemethod.invoke(parent, OK_PRESSED);
				} catch (Exception e) {
					e.toString();
				}

				dialog.cancel();
			}
		});

		ab.show();

	}

	/**
	 * Same reflective callback as display_btn, passing YES_PRESSED or NO_PRESSED.
	 */
	protected void display_2btns() {

		ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Method savemethod = null;
				try {
					savemethod = parent.getClass().getMethod(methodname,
							Integer.class);
					savemethod.invoke(parent, YES_PRESSED);
				} catch (Exception e) {
					e.toString();
				}

				dialog.cancel();
			}
		});

		ab.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Method savemethod = null;
				try {
					savemethod = parent.getClass().getMethod(methodname,
							Integer.class);
					savemethod.invoke(parent, NO_PRESSED);
				} catch (Exception e) {
					e.toString();
				}

				dialog.cancel();
			}
		});

		ab.show();

	}

	/**
	 * Adds a neutral Cancel button that reports CANCEL_PRESSED.
	 */
	protected void display_3btns() {

		ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Method savemethod = null;
				try {
					savemethod = parent.getClass().getMethod(methodname,
							Integer.class);
					savemethod.invoke(parent, YES_PRESSED);
				} catch (Exception e) {
					e.toString();
				}

				dialog.cancel();
			}
		});

		ab.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Method savemethod = null;
				try {
					savemethod = parent.getClass().getMethod(methodname,
							Integer.class);
					savemethod.invoke(parent, NO_PRESSED);
				} catch (Exception e) {
					e.toString();
				}

				dialog.cancel();
			}
		});

		ab.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Method savemethod = null;
				try {
					savemethod = parent.getClass().getMethod(methodname,
							Integer.class);
					savemethod.invoke(parent, CANCEL_PRESSED);
				} catch (Exception e) {
					e.toString();
				}

				dialog.cancel();
			}
		});

		ab.show();

	}

}

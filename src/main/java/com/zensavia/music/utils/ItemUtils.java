/*
 * Builds Android alert dialogs and a simple vertical menu view. Every createDialog overload fills
 * in the arguments it lacks and passes them to the seven-argument version, which holds the button
 * rules. DialogBuilder collects the same values through chained setters and also ends in that
 * method. createCustomViewDialog skips those defaults and instead shows the soft keyboard while
 * its dialog is on screen.
 */
package com.zensavia.music.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.edmodo.cropper.R;
import com.zensavia.music.view.ZensaviaTextView;

import java.util.List;

public class ItemUtils {
	/**
	 * Shows the app name as the title and only the default confirm button.
	 */
	public static AlertDialog createDialog(Context context, CharSequence message) {
		return createDialog(context, message, null, null, null, null);
	}
	
	public static AlertDialog createDialog(Context context, String title, CharSequence message) {
		return createDialog(context, title, message, null, null, null, null);
	}
	
	public static AlertDialog createDialog(Context context, CharSequence message, String positiveBtnMsg,  DialogInterface.OnClickListener postitiveBtnListener) {
		return createDialog(context, message, positiveBtnMsg, postitiveBtnListener, null, null);
	}

	/**
	 * The title comes from the app_name string resource.
	 */
	public static AlertDialog createDialog(Context context, CharSequence message, String positiveBtnMsg, DialogInterface.OnClickListener postitiveBtnListener, String negativeBtnMsg, DialogInterface.OnClickListener negativeBtnListener) {
		return createDialog(context, context.getString(R.string.app_name), message, positiveBtnMsg, postitiveBtnListener, negativeBtnMsg, negativeBtnListener);
	}
	/**
	 * Every dialog made here gets a positive button. The button's label and listener each fall
	 * back to a default when null. For example, a null label with a listener gives a confirm
	 * button that runs that listener.
	 */
	public static AlertDialog createDialog(Context context, String title, CharSequence message, String positiveBtnMsg, DialogInterface.OnClickListener postitiveBtnListener, String negativeBtnMsg, DialogInterface.OnClickListener negativeBtnListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The dialog can't be cancelled by back press or an outside touch, so its buttons are the
		// only way to close it. That is why a positive button is always added.
		builder.setCancelable(false);
		if (positiveBtnMsg != null && postitiveBtnListener != null) {
			builder.setPositiveButton(positiveBtnMsg, postitiveBtnListener);
		} else if (positiveBtnMsg != null) {
			// The empty listener still lets the button appear, and a click only dismisses the
			// dialog.
			builder.setPositiveButton(positiveBtnMsg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		} else if (postitiveBtnListener != null) {
			builder.setPositiveButton(com.zensavia.musice.R.string.confirm, postitiveBtnListener);
		} else {
			builder.setPositiveButton(com.zensavia.musice.R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}
		
		// A negative button appears only when its label is non-null. A listener given without a
		// label is ignored, so no negative button is shown.
		if (negativeBtnMsg != null && negativeBtnListener != null) {
			builder.setNegativeButton(negativeBtnMsg, negativeBtnListener);
		} else if (negativeBtnMsg != null) {
			builder.setNegativeButton(negativeBtnMsg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}
		
		return builder.create();
	}
	
	/**
	 * Values go straight to the builder, so there are no fallback labels and the dialog stays
	 * cancelable. The keyboard opens when the dialog shows and closes when it is dismissed.
	 */
	public static AlertDialog createCustomViewDialog(final Context context, String title, CharSequence message, View view, String positiveBtnMsg, DialogInterface.OnClickListener postitiveBtnListener, String negativeBtnMsg, DialogInterface.OnClickListener negativeBtnListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message).setView(view).setPositiveButton(positiveBtnMsg, postitiveBtnListener).setNegativeButton(negativeBtnMsg, negativeBtnListener);
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				DeviceUtils.showInputKeyboard(context);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DeviceUtils.hideInputKeyboard(context);
			}
		});
		return dialog;
	}
	
	/**
	 * Stacks one 50dp row per string. Each row after the first has a 1dp top margin, and the
	 * darker layout background shows through as a divider. For example, three items give 150dp of
	 * rows plus 2dp of gaps.
	 */
	public static View createSubMenu(Context context, List<String> menus, final AdapterView.OnItemClickListener onItemClickListener) {
		LinearLayout menu = new LinearLayout(context);
		menu.setBackgroundColor(Color.parseColor("#303944"));
		menu.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = null;
		int padding = DeviceUtils.dip2px(context, 15);
		int gap = DeviceUtils.dip2px(context, 1);
		int height = DeviceUtils.dip2px(context, 50);
		for (int i = 0; i < menus.size(); i++) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			// Skipping the margin on the first row keeps gaps only between rows.
			if (i > 0) {
				lp.setMargins(0, gap, 0, 0);
			}
			final String text = menus.get(i);
			ZensaviaTextView textView = new ZensaviaTextView(context);
			textView.setText(text);
			textView.setTextSize(13);
			textView.setTextColor(Color.WHITE);
			textView.setPadding(padding, 0, padding, 0);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setBackgroundColor(Color.parseColor("#424d52"));
			// The tag holds the item's position for the click callback
			textView.setTag(i);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row index is read back from the tag. The listener gets a null parent and
					// an id of 0, so callers can rely only on the position and the view.
					int position = (Integer)v.getTag();
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, v, position, 0);
					}
				}
			});
			menu.addView(textView, lp);
		}
		return menu;
	}
	
	/**
	 * Gathers optional dialog settings. The title defaults to the app name until setTitle replaces
	 * it.
	 */
	public static class DialogBuilder {
		private Context context;
		private String title;
		private CharSequence message;
		private String positiveBtnMsg;
		private DialogInterface.OnClickListener postitiveBtnListener;
		private String negativeBtnMsg;
		private DialogInterface.OnClickListener negativeBtnListener;
		private View customView;
		
		public DialogBuilder(Context context, String message) {
			this.context = context;
			this.title = context.getString(R.string.app_name);
			this.message = message;
		}
		
		public DialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public DialogBuilder setPositiveBtn(String positiveBtnMsg, DialogInterface.OnClickListener postitiveBtnListener) {
			this.positiveBtnMsg = positiveBtnMsg;
			this.postitiveBtnListener = postitiveBtnListener;
			return this;
		}
		
		public DialogBuilder setNegativeBtn(String negativeBtnMsg, DialogInterface.OnClickListener negativeBtnListener) {
			this.negativeBtnMsg = negativeBtnMsg;
			this.negativeBtnListener = negativeBtnListener;
			return this;
		}
		
		public DialogBuilder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}
		
		/**
		 * Uses the same button defaults and non-cancelable behaviour as createDialog. A custom
		 * view is attached only after the dialog is created.
		 */
		public AlertDialog build() {
			AlertDialog alertDialog = createDialog(context, title, message, positiveBtnMsg, postitiveBtnListener, negativeBtnMsg, negativeBtnListener);
			if (customView != null) {
				alertDialog.setView(customView);
			}
			return alertDialog;
		}
	}
}

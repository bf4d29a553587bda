/*
 * Builds and shows a modal dialog with an optional title, an optional message and one closing
 * button, laid out from the resource ids in PNXFingerConstant.dialog. The constructor only
 * captures the default display. builder() must run next, because it inflates the layout, hides all
 * three views and creates the Dialog that every other method uses. The setters set text and record
 * a visibility flag. show() applies those flags through setLayout() before displaying, so a setter
 * called after show() changes text but not visibility.
 */
package cn.com.talvevo.finger.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.talvevo.finger.constant.PNXFingerConstant;

/**
 * 指纹提示框
 */

public class FingerAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Display display;
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showNegBtn = false;

	public FingerAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public FingerAlertDialog builder() {
		{
			// 获取Dialog布局
			View view = LayoutInflater.from(context).inflate(PNXFingerConstant.dialog.dialog_finager, null);
			// 获取自定义Dialog布局中的控件
			txt_title = (TextView) view.findViewById(PNXFingerConstant.dialog.title);
			txt_title.setVisibility(View.GONE);
			txt_msg = (TextView) view.findViewById(PNXFingerConstant.dialog.msg);
			txt_msg.setVisibility(View.GONE);
			btn_neg = (Button) view.findViewById(PNXFingerConstant.dialog.confirm);
			btn_neg.setVisibility(View.GONE);

			// 定义Dialog布局和参数
			dialog = new Dialog(context,  PNXFingerConstant.dialog.style);
			dialog.setContentView(view);
			// 调整dialog背景大小
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The width is 80% of the display width, truncated by the cast: a 1080 px display
			// gives 864.
			lp.width = (int) (display.getWidth() * 0.8);

		}
		return this;
	}

	public FingerAlertDialog setTitle(String title) {
		showTitle = true;
		// An empty title falls back to the default text. A null title goes straight to setText,
		// because "".equals(null) is false.
		if ("".equals(title)) {
			txt_title.setText("标题");
		} else {
			txt_title.setText(title);
		}
		return this;
	}

	public FingerAlertDialog setMsg(String msg) {
		showMsg = true;
		if ("".equals(msg)) {
			txt_msg.setText("");
		} else {
			txt_msg.setText(msg);
		}
		return this;
	}

	public FingerAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public FingerAlertDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		showNegBtn = true;
		if ("".equals(text)) {
			btn_neg.setText("取消");
		} else {
			btn_neg.setText(text);
		}
		// The wrapper runs the caller's listener first, if there is one, then always dismisses, so
		// a null listener still gives a working close button.
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}
	/**
	 * Unlike the setters above, these three return void and cannot be chained.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		dialog.setOnDismissListener(dismissListener);
	}
	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		dialog.setOnKeyListener(onKeyListener);
	}
	public void setCanceledOnTouchOutside(boolean b) {
		dialog.setCanceledOnTouchOutside(b);
	}

	private void setLayout() {

		// With neither a title nor a message set, a default title is shown so the dialog still has
		// a heading.
		if (!showTitle && !showMsg) {
			txt_title.setText("提示");
			txt_title.setVisibility(View.VISIBLE);
		}

		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}

		if (showMsg) {
			txt_msg.setVisibility(View.VISIBLE);
		}

		if (showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);

			// The background is only applied when the button is made visible.
			btn_neg.setBackgroundResource(PNXFingerConstant.dialog.select_style);
		}
	}

	public void show() {
		setLayout();
		dialog.show();
	}
	
	public boolean isShowing(){
		return dialog.isShowing();
	}
	
	public void dismiss()
	{
		dialog.dismiss();
	}
}

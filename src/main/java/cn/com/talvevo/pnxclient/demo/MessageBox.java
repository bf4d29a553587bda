/*
 * Shows modal dialogs that make the calling code wait for the user's answer. Each Show method
 * installs a handler that throws on any message, shows an AlertDialog, and then runs Looper.loop()
 * on the calling thread. A button press calls Close, whose message is handled inside that nested
 * loop; the handler throws, and the catch lets the Show method return. The answer is then read
 * from fields: the yes/no flag is returned directly, and the PIN is read through getPassWord.
 */
package cn.com.talvevo.pnxclient.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.eldero.android.R;

/**
 * 提示类
 * 
 */
public class MessageBox
{
	/**
	 * Set by each Show method before its dialog is created, because Close posts to it from the
	 * button callbacks.
	 */
	private Handler mHandler;// 创建Handler
	private boolean isYesBotton = false;
	private AlertDialog g_dialog = null;
	private String strPassword = "";

	/**
	 * 弹出带 确认关闭的 MessageBox
	 * 
	 * @param context
	 * @param Title
	 * @param msgData
	 */
	public void ShowDialog(Context context, String Title, String msgData)
	{
		// Created on the calling thread, so it posts to that thread's looper, which is the one
		// Looper.loop() below runs.
		mHandler = new Handler()
		{
			// 重写handleMessage方法
			public void handleMessage(Message mesg)
			{
				throw new RuntimeException();
			}
		};
		CreateWindow(context, Title, msgData);
		try
		{
			Looper.getMainLooper();
			// Processes events, including the dialog's clicks, until Close's message makes the
			// handler throw. The empty catch then ends the wait.
			Looper.loop();
		} catch (RuntimeException e2)
		{
		}
	}

	/**
	 * 弹出输入密码的对话框
	 * 
	 * @param context
	 * @param msg
	 * 
	 */
	public void ShowPassWord(Context context, String... msg)
	{
		mHandler = new Handler()
		{
			// 重写handleMessage方法
			public void handleMessage(Message mesg)
			{
				throw new RuntimeException();
			}
		};
		CreatePassWord(context, msg);
		try
		{
			Looper.getMainLooper();
			Looper.loop();
		} catch (RuntimeException e2)
		{
		}
	}

	public String getPassWord()
	{
		return strPassword;
	}

	private void CreatePassWord(Context context, String[] msg)
	{
		AlertDialog.Builder dialog;
		g_dialog = null;
		final View layView = LayoutInflater.from(context).inflate(
				R.layout.hb_first_search_img, null);
		// A custom title needs at least two strings. For example, ShowPassWord(ctx, "A", "B") uses
		// "A" as the title, while one string or none keeps the default title.
		if (msg == null || (msg != null && msg.length < 2)) {
			dialog = new AlertDialog.Builder(context).setTitle("请输Pin码")
					.setView(layView);
		} else {
			dialog = new AlertDialog.Builder(context).setTitle(msg[0]).setView(
					layView);
		}
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Null tells the caller that the prompt was cancelled rather than left blank.
				strPassword = null;
				dialog.cancel();
				Close();
			}
		});
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialoginterface, int i)
			{
				EditText etPwd = (EditText) layView
						.findViewById(R.id.et_password);
				strPassword = etPwd.getText().toString();
				dialoginterface.dismiss();
				Close();
			}
		});
		EditText etPwd = (EditText) layView.findViewById(R.id.et_password);
		etPwd.setOnEditorActionListener(new OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				Log.d("password", actionId + "，" + event);
				// Enter submits like the confirm button. g_dialog is cleared afterwards, so a
				// repeated Enter event does not dismiss the dialog or post Close a second time.
				if (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (g_dialog != null) {
						EditText etPwd = (EditText) layView
								.findViewById(R.id.et_password);
						strPassword = etPwd.getText().toString();

						g_dialog.dismiss();
						g_dialog = null;
						Close();
					}

					return true;
				}
				return false;
			}

		});

		// Because the dialog cannot be dismissed silently, the nested loop can only end through a
		// button or Enter.
		dialog.setCancelable(false);

		g_dialog = dialog.show();
	}

	/**
	 * 弹出带 确认、取消的询问框
	 * 
	 * @param context
	 * @param Title
	 * @param msgData
	 * @return 是否点击了确认
	 */
	public boolean ShowDialogYesNO(Context context, String Title, String msgData)
	{
		// Reset so that each call reports only its own answer.
		isYesBotton = false;
		mHandler = new Handler()
		{
			// 重写handleMessage方法
			public void handleMessage(Message mesg)
			{
				throw new RuntimeException();
			}
		};
		CreateWindowYesNO(context, Title, msgData);

		try
		{
			Looper.getMainLooper();
			Looper.loop();
		} catch (RuntimeException e2)
		{
		}
		return isYesBotton;
	}

	private void Close()
	{
		// Must follow the Show method's handler setup. The message makes that handler throw and so
		// ends the nested loop.
		Message m = mHandler.obtainMessage();
		mHandler.sendMessage(m);
	}

	/**
	 * 创建消息提示框
	 * 
	 * @param context
	 * @param title
	 * @param msgData
	 */
	private void CreateWindow(Context context, String title, String msgData)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(msgData)
				.setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialoginterface, int i)
					{
						dialoginterface.dismiss();
						Close();
					}
				}).show();
	}

	/**
	 * 创建消息询问框
	 * 
	 * @param context
	 * @param title
	 * @param msgData
	 */
	private void CreateWindowYesNO(Context context, String title, String msgData)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(msgData)
				.setCancelable(false).setNegativeButton("取消",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								isYesBotton = false;
								Close();
							}
						}).setPositiveButton("确认",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialoginterface,
									int i)
							{
								dialoginterface.dismiss();
								isYesBotton = true;
								Close();
							}
						}).show();
	}

}

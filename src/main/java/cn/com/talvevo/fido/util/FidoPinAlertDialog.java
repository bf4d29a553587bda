/*
 * Builds a custom PIN dialog from the layout, view ids and style in Constant.dialog and lets
 * callers chain title, button and cancel settings. Calls must follow the order constructor,
 * builder(), setters, show(): builder creates the Dialog and looks up every view, and show decides
 * which controls become visible from the flags the setters raised. The entered PIN is kept in pwd
 * and read back with getPwd.
 */
package cn.com.talvevo.fido.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.almerix.next.R;

/**
 * 自定义的AlertDialog 控件
 */
public class FidoPinAlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private EditText edit_fidopwd;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;
    private Display display;
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    /**
     * Holds the PIN result: the typed text after a confirm with a listener, null after cancel,
     * otherwise "".
     */
    private String pwd = "";

    /**
     * Dismisses the dialog before returning, so reading the PIN also closes it.
     */
    public String getPwd() {
        close();
        return pwd;
    }

    public FidoPinAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // builder later sizes the dialog window from this display's width.
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Hides every control so that setLayout alone decides visibility; calling builder again
     * replaces the dialog and all view references.
     */
    public FidoPinAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(Constant.dialog.dialog_pin, null);

        // 获取自定义Dialog布局中的控件
        txt_title = (TextView) view.findViewById(Constant.dialog.title);
        txt_title.setVisibility(View.GONE);
        edit_fidopwd = (EditText) view.findViewById(Constant.dialog.pwd);
        edit_fidopwd.setVisibility(View.GONE);
        btn_neg = (Button) view.findViewById(Constant.dialog.canl);
        btn_neg.setVisibility(View.GONE);
        btn_pos = (Button) view.findViewById(Constant.dialog.confirm);
        btn_pos.setVisibility(View.GONE);
        img_line = (ImageView) view.findViewById(Constant.dialog.img_line_fido);
        img_line.setVisibility(View.GONE);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, Constant.dialog.style);

        dialog.setContentView(view);
        // 调整dialog背景大小
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Example: a 1080-pixel-wide display gives 864; the int cast drops any fraction.
        lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕0.8
        return this;
    }

    public FidoPinAlertDialog setTitle(String title) {
        showTitle = true;
        // An empty title is replaced by a placeholder text; null is passed to setText unchanged.
        if ("".equals(title)) {
            txt_title.setText("标题");
        } else {
            txt_title.setText(title);
        }
        return this;
    }

    public FidoPinAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public FidoPinAlertDialog setPositiveButton(String text,
                                                final View.OnClickListener listener) {
        // Clears any earlier PIN so that an old value is not returned after a new confirm setup.
        pwd = "";
        showPosBtn = true;
        if ("".equals(text)) {
            btn_pos.setText("确定");
        } else {
            btn_pos.setText(text);
        }
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN is copied only when a listener exists, so with a null listener pwd stays
                // "" and the click only dismisses.
                if (listener != null) {
                    pwd = edit_fidopwd.getText().toString();
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public FidoPinAlertDialog setNegativeButton(String text,
                                                final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btn_neg.setText("取消");
        } else {
            btn_neg.setText(text);
        }
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null rather than "" lets getPwd callers tell a cancel apart from an empty
                // confirm.
                pwd = null;
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public void setOnDismissListener(
            DialogInterface.OnDismissListener dismissListener) {
        dialog.setOnDismissListener(dismissListener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        dialog.setOnKeyListener(onKeyListener);
    }

    public void setCanceledOnTouchOutside(boolean b) {
        dialog.setCanceledOnTouchOutside(b);
    }

    /**
     * 设置全部Dialog中控件
     */
    private void setLayout() {
        // Without setTitle, the title area is still shown, with a default text.
        if (!showTitle && !showMsg) {
            txt_title.setText("提示");
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }

        // With no buttons configured, the positive button gets a default label, background and a
        // listener that only dismisses, so the dialog can still be closed.
        if (!showPosBtn && !showNegBtn) {
            btn_pos.setText("确定");
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(android.R.drawable.btn_default);
            btn_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // When both buttons are set, the divider line between them is shown too.
        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_neg.setVisibility(View.VISIBLE);
            img_line.setVisibility(View.VISIBLE);
        }
        if (showPosBtn && !showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
        }
        if (!showPosBtn && showNegBtn) {
            btn_neg.setVisibility(View.VISIBLE);
        }

        // The password field is shown in every case.
        edit_fidopwd.setVisibility(View.VISIBLE);
    }

    /**
     * setLayout must run before dialog.show so that visibility is settled before the window
     * appears.
     */
    public void show() {
        setLayout();
        dialog.show();
    }


    public void close() {

        dialog.dismiss();
    }
}

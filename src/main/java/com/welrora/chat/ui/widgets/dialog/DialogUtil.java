/*
 * Static factories for the app's dialogs. The message, success, error and question helpers differ
 * only in the labels and listeners they pass down. All of them end in getDialog, which uses the
 * app_name string when the title is empty and builds through CustomDialog.Builder, with the left
 * button as the positive button and the right one as the negative. getDefineColorDialog follows
 * the same path and then applies caller-chosen text colors. The theme helpers branch on the
 * running API level, and showListDialog builds, shows and returns a list dialog that reports the
 * tapped row index and closes itself.
 */
package com.welrora.chat.ui.widgets.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrora.chat.R;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.Utilities;

import java.util.ArrayList;

public class DialogUtil
{
    /**
     * Values for getDialog's pShowType; each convenience method passes the one that matches its
     * kind of dialog.
     */
    public static final int SHOW_MESSAGE = 0;
    public static final int SHOW_SUCCESS = 1;
    public static final int SHOW_ERROR = 2;
    public static final int SHOW_QUESTION = 3;

    /**
     * Private so that the class is used only through its static methods.
     */
    private DialogUtil()
    {
    }


    //普通，确定消息提醒
    public static Dialog getMessageDialog(Context pContext, String pMessage, DialogInterface.OnClickListener pOkClickListener)
    {
        // A null title makes getDialog show the app name instead.
        return getMessageDialog(pContext, null, pMessage, pOkClickListener);
    }


    public static Dialog getMessageDialog(Context pContext, String pTitle, String pMessage, DialogInterface.OnClickListener pOkClickListener)
    {
        // Passes null for the right (negative) button's label and listener, so only the left
        // confirm button is described to the builder.
        return getDialog(pContext, SHOW_MESSAGE, pTitle, pMessage, "确认", pOkClickListener, null, null);
    }


    //成功，默认带确认按钮
    public static Dialog getSuccessDialog(Context pContext, String pMessage, DialogInterface.OnClickListener pOkClickListener)
    {
        return getSuccessDialog(pContext, null, pMessage, pOkClickListener);
    }


    public static Dialog getSuccessDialog(Context pContext, String pTitle, String pMessage, DialogInterface.OnClickListener pOkClickListener)
    {
        return getDialog(pContext, SHOW_SUCCESS, pTitle, pMessage, "确认", pOkClickListener, null, null);
    }


    //错误，默认带确认按钮
    public static Dialog getErrorDialog(Context pContext, String pMessage, DialogInterface.OnClickListener pOkClickListener)
    {
        return getErrorDialog(pContext, null, pMessage, pOkClickListener);
    }


    public static Dialog getErrorDialog(Context pContext, String pTitle, String pMessage, DialogInterface.OnClickListener pOkClickListener)
    {
        return getDialog(pContext, SHOW_ERROR, pTitle, pMessage, "确认", pOkClickListener, null, null);
    }


    //普通，是否，询问确认框
    public static Dialog getCommonQuestionDialog(Context pContext, String pMessage, DialogInterface.OnClickListener pLeftClickListener, DialogInterface.OnClickListener pRightClickListener)
    {
        // The confirm label goes on the left (positive) button and the cancel label on the right
        // (negative) one, so pLeftClickListener handles confirm and pRightClickListener handles
        // cancel.
        return getQuestionDialog(pContext, null, pMessage, "确认", pLeftClickListener, "取消", pRightClickListener);
    }


    public static Dialog getQuestionDialog(Context pContext, String pMessage, String leftButtonText, android.content.DialogInterface.OnClickListener pLeftClickListener, String rightButtonText, android.content.DialogInterface.OnClickListener pRightClickListener)
    {
        return getQuestionDialog(pContext, null, pMessage, leftButtonText, pLeftClickListener, rightButtonText, pRightClickListener);
    }


    public static Dialog getQuestionDialog(Context pContext, String pTitle, String pMessage, String leftButtonText, android.content.DialogInterface.OnClickListener pLeftClickListener, String rightButtonText, android.content.DialogInterface.OnClickListener pRightClickListener)
    {
        return getDialog(pContext, SHOW_QUESTION, pTitle, pMessage, leftButtonText, pLeftClickListener, rightButtonText, pRightClickListener);
    }


    /**
     * 根据参数生成默认的Dialog
     *
     * @param pContext
     * @param pShowType           对话框类型（值为SHOW_MESSAGE，SHOW_SUCCESS,SHOW_ERROR,SHOW_QUESTION）
     * @param pTitle              对话框标题，该参数为空则，默认显示应用程序名称
     * @param pMessage            提示信息
     * @param leftButtonText      左button的文本
     * @param pLeftClickListener  左button的点击监听
     * @param rightButtonText     右button的文本
     * @param pRightClickListener 右button的点击监听
     * @return
     */
    public static Dialog getDialog(Context pContext, int pShowType, String pTitle, String pMessage, String leftButtonText, DialogInterface.OnClickListener pLeftClickListener, String rightButtonText, DialogInterface.OnClickListener pRightClickListener)
    {

        // StringUtil.isEmpty chooses the fallback, so both a null title and an empty title show
        // the app_name string.
        String title = StringUtil.isEmpty(pTitle) ? pContext.getResources().getString(R.string.app_name) : pTitle;

        CustomDialog.Builder customBuilder = new CustomDialog.Builder(pContext);
        // Left maps to the positive button and right to the negative; callers who want confirm on
        // the left pass it as leftButtonText.
        customBuilder.setTitle(title)
                .setMessage(pMessage)
                .setPositiveButton(leftButtonText, pLeftClickListener)
                .setNegativeButton(rightButtonText, pRightClickListener);

        // Nothing here calls show(), unlike showListDialog, so callers decide when the dialog
        // appears.
        return customBuilder.create();
    }

    public static Dialog getDefineTextColorDialog(Context pContext, String pTitle, String pMessage, String leftButtonText, DialogInterface.OnClickListener pLeftClickListener, String rightButtonText, DialogInterface.OnClickListener pRightClickListener, int titleTextColor, int leftButtonTextColor, int rightButtonTextColor)
    {
        // Delegates unchanged to getDefineColorDialog; both methods take the same arguments in the
        // same order.
        return getDefineColorDialog(pContext, pTitle, pMessage, leftButtonText, pLeftClickListener, rightButtonText, pRightClickListener, titleTextColor, leftButtonTextColor, rightButtonTextColor);
    }

    public static Dialog getDefineColorDialog(Context pContext, String pTitle, String pMessage, String leftButtonText, DialogInterface.OnClickListener pLeftClickListener, String rightButtonText, DialogInterface.OnClickListener pRightClickListener, int titleTextColor, int leftButtonTextColor, int rightButtonTextColor)
    {

        String title = StringUtil.isEmpty(pTitle) ? pContext.getResources().getString(R.string.app_name) : pTitle;

        CustomDialog.Builder customBuilder = new CustomDialog.Builder(pContext);
        customBuilder.setTitle(title)
                .setMessage(pMessage)
                .setPositiveButton(leftButtonText, pLeftClickListener)
                .setNegativeButton(rightButtonText, pRightClickListener);

        Dialog dialog = customBuilder.create();
        // The colors reach the builder only after create(), in the order title, left button, right
        // button, which matches the parameter order.
        customBuilder.setDefineColorForText(titleTextColor, leftButtonTextColor, rightButtonTextColor);
        return dialog;
    }


    /**
     * Returns a DialogBuilder using the Holo light theme on API 13+
     *
     * @param pContext
     * @return
     */
    public static AlertDialog.Builder getThemeDialogBuilder(Context pContext)
    {
        // Below API 13 this returns a plain builder that uses the context's default theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? getDialogBuilder11(pContext) : new AlertDialog.Builder(pContext);
    }

    /**
     * Hides the calendar view of the date picker on API 13+
     *
     * @param datePicker
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void setDatePickerTheme(final DatePicker datePicker)
    {
        // The annotation only silences lint about setCalendarViewShown; this runtime check is what
        // keeps the call from running on older devices, where the picker is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            datePicker.setCalendarViewShown(false);
        }
    }

    /**
     * Makes Activity use Holo light theme (white background, black text)
     * on API 13+.
     *
     * @param activity
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void setActivityHoloTheme(final Activity activity)
    {
        // For the theme to take effect, this must run before the activity inflates its content
        // view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) activity.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
    }

    /**
     * The two-argument builder constructor needs API 11, so callers must check the API level
     * first, as getThemeDialogBuilder does.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static AlertDialog.Builder getDialogBuilder11(Context pContext)
    {
        return new AlertDialog.Builder(pContext, AlertDialog.THEME_HOLO_LIGHT);
    }

    /***************************实现点击列表的对话框*****************************/

    /***
     * 显示可点击列表的对话框
     * @param context   context
     * @param title     对话框标题（为空时不显示）
     * @param datas     数据列表
     * @param gravy     对话框显示位置，80-底部
     * @param FullFillWidth  是否铺满屏幕宽度
     * @param listener   点击Item事件
     * @return
     */
    public static Dialog showListDialog ( Context context, String title, ArrayList<String> datas , int gravy, boolean FullFillWidth,  final OnSelectInListDialogListener listener )
    {
        // Uses the app's Dialog style; the inflated layout becomes the content view only after the
        // window has been configured.
        final Dialog dlg = new Dialog(context, R.style.Dialog);

        LinearLayout layout = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_dialog, null);

        // The title row is only ever made visible here; when the title is empty, its visibility is
        // whatever the layout declares.
        if(!StringUtil.isEmpty(title)) {
            layout.findViewById(R.id.title_view).setVisibility(View.VISIBLE);
            ((TextView)layout.findViewById(R.id.title)).setText(title);
        }
        ListView list = (ListView)layout.findViewById(R.id.list);
        // Each string gets its own list_dialog_item row in list order, so the position reported on
        // a tap is the index into datas.
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.list_dialog_item, datas));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before the dialog is cancelled, and with a null listener a tap
                // still closes the dialog; cancel() also fires any cancel listener set on dlg.
                if(listener != null) {
                    listener.onSelect(position);
                }
                dlg.cancel();
            }
        });
        // A minimum width equal to the screen width makes the content span the screen; when false,
        // the content keeps its natural width.
        if(FullFillWidth) {
            layout.setMinimumWidth(Utilities.getScreenwidth(context));
        }
        Window window = dlg.getWindow();
        window.setGravity(gravy);
        // Only Gravity.BOTTOM (value 80) gets the BottomDialogWindowAnim window animation; other
        // gravities keep the style's default.
        if(gravy == Gravity.BOTTOM) {
            window.setWindowAnimations(R.style.BottomDialogWindowAnim);
        }

        // Tapping outside the window cancels it without calling onSelect.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        // The dialog is already showing when this returns; the returned reference lets callers
        // dismiss it themselves.
        dlg.show();
        return dlg;
    }

    public interface OnSelectInListDialogListener{
        public void onSelect(int selectId);
    }

}

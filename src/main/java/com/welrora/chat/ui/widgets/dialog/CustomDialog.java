/*
 * Builds a dialog entirely in code: the Builder collects the texts and listeners, and create()
 * stacks the title, the message, a one-pixel divider and a row of buttons on a white rounded
 * background. Clicking a button calls its listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, then dismisses the dialog. The Builder keeps the views made by the last
 * create() so that setDefineColorForText can recolour them. That call only works after create();
 * before it the views are null and it changes nothing.
 */
package com.welrora.chat.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrora.chat.R;
import com.garrobex.xutils3lib.tools.Utilities;

/**
 * The app's own message dialog: a title, a message and up to two buttons side by side (the
 * positive one on the left). Built through {@link Builder}.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each create() makes a new dialog and replaces the stored views, so recolouring always
     * targets the newest dialog.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        // the views of the dialog made by create(), for setDefineColorForText
        private TextView titleView;
        private TextView positiveButton;
        private TextView negativeButton;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null text leaves the button out; a null listener just closes the dialog.
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Colours the title and the two buttons of the dialog last made by create().
         */
        public void setDefineColorForText(int titleColor, int leftColor, int rightColor) {
            // Buttons with no text are never made, so each view is checked on its own.
            if (titleView != null) {
                titleView.setTextColor(titleColor);
            }
            if (positiveButton != null) {
                positiveButton.setTextColor(leftColor);
            }
            if (negativeButton != null) {
                negativeButton.setTextColor(rightColor);
            }
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Must come before setContentView; Android rejects window features requested after
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16 dp converted to pixels; the title and message paddings below are built from it.
            int pad = Utilities.dip2px(context, 16);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Multiplies before dividing so integer maths keeps the fraction: a 1080 px wide
            // screen gives 4320 / 5 = 864 px, while 4 / 5 first would give 0.
            layout.setMinimumWidth(Utilities.getScreenwidth(context) * 4 / 5);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(Utilities.dip2px(context, 6));
            layout.setBackgroundDrawable(background);

            titleView = new TextView(context);
            // A null title still adds an empty title view with its padding.
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            // Half padding below the title and half above the message, so at 16 dp the gap between
            // them is 8 + 8 = 16 dp.
            titleView.setPadding(pad, pad, pad, pad / 2);
            layout.addView(titleView);

            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(15);
            messageView.setTextColor(Color.DKGRAY);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(pad, pad / 2, pad, pad);
            layout.addView(messageView);

            View line = new View(context);
            line.setBackgroundColor(Color.LTGRAY);
            // The height is 1 pixel, not 1 dp, so the line stays a hairline on every screen
            // density.
            layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // Added first, so the positive button sits on the left.
            positiveButton = addButton(dialog, buttons, positiveButtonText, positiveButtonClickListener,
                    DialogInterface.BUTTON_POSITIVE);
            negativeButton = addButton(dialog, buttons, negativeButtonText, negativeButtonClickListener,
                    DialogInterface.BUTTON_NEGATIVE);
            layout.addView(buttons);

            dialog.setContentView(layout);
            return dialog;
        }

        private TextView addButton(final CustomDialog dialog, LinearLayout buttons, String text,
                                   final DialogInterface.OnClickListener listener, final int which) {
            // Returning null leaves the Builder's field null, which setDefineColorForText then
            // skips; an empty string still makes a button.
            if (text == null) {
                return null;
            }
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextSize(16);
            button.setTextColor(Color.BLACK);
            button.setGravity(Gravity.CENTER);
            int pad = Utilities.dip2px(context, 12);
            button.setPadding(0, pad, 0, pad);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener runs before dismiss, so it can still read the open dialog;
                        // the dialog closes even when the listener is null.
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            // Zero width with weight 1 splits the row equally between two buttons; a single button
            // fills the whole row.
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return button;
        }
    }
}

/*
 * Builds a dialog in code: a vertical list of item buttons above one cancel button, anchored to
 * the bottom and stretched to the full width. Callers add the items, set the listener and the
 * cancel title, and then call showMenu; a click on an item reports its position and leaves the
 * sheet open.
 */
package mwg.protowellness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A sheet at the foot of the screen: a list of answer buttons over a cancel button that carries the
 * title. The service makes it on the application context, so it is then an overlay window.
 */
public class ActionSheet {
    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    /**
     * Set here only through setActionSheetId, so the bed a sheet stands for is whatever the caller
     * stored last; it starts at 0.
     */
    public int bed_id;

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout itemsLayout;
    private final Button cancelButton;
    /**
     * Stays null until setItemClickListener is called, and item clicks are ignored until then.
     */
    private MenuItemClickListener itemClickListener;

    public ActionSheet(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.parseColor("#EEEEEE"));
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        sheet.addView(itemsLayout);
        cancelButton = new Button(context);
        // Cancel only dismisses the dialog; the item listener is not told about it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
            }
        });
        sheet.addView(cancelButton);
        dialog.setContentView(sheet);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With an Activity the dialog joins that activity's window. With any other context it is
        // given the overlay window type, which needs the permission to draw over other apps, or
        // showing it fails.
        if (!(context instanceof Activity)) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    public void setCancelButtonTitle(String title) {
        cancelButton.setText(title);
    }

    public void addItems(String... titles) {
        for (String title : titles) {
            // The position is read before the button is added, so numbering goes on across calls:
            // addItems("A","B") then addItems("C") gives A=0, B=1 and C=2.
            final int position = itemsLayout.getChildCount();
            Button item = new Button(context);
            item.setText(title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item click does not dismiss the sheet, so the listener must call
                    // dismissMenu itself if the sheet should close.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position);
                }
            });
            itemsLayout.addView(item);
        }
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setActionSheetId(int id) {
        bed_id = id;
    }

    public void showMenu() {
        dialog.show();
    }

    public void dismissMenu() {
        dialog.dismiss();
    }
}

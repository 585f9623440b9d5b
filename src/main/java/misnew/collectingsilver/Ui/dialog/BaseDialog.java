/*
 * Base of the app's centred popup dialogs (OrderPrintDialog, TsOrderDialog, UpgradeDialog); the
 * popup behaviour comes from BasePopupWindow.
 */
package misnew.collectingsilver.Ui.dialog;

import android.content.Context;

import razerdp.basepopup.BasePopupWindow;

public abstract class BaseDialog extends BasePopupWindow {

    public BaseDialog(Context context) {
        super(context);
    }
}

/*
 * Builds a share dialog from the dialog_share_board layout, with a title and three tappable items,
 * and sizes it to the screen on creation. Construction runs layout, sizing, view lookup and click
 * wiring in that order. Each item's click is then forwarded to the matching listener that the
 * caller registers through the three setters.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prilatia.checkcosmetics.R;

public class ShareBoardDialog extends Dialog {

    private TextView titleView;

    private LinearLayout wechatItem;
    private LinearLayout wxCircleItem;
    private LinearLayout sinaItem;

    private WechatClickListener wechatListener;
    private WxCircleClickListener wxCircleListener;
    private SinaClickListener sinaListener;

    private Context context;

    public interface WechatClickListener {
        void onClick(View v);
    }

    public interface WxCircleClickListener {
        void onClick(View v);
    }

    public interface SinaClickListener {
        void onClick(View v);
    }

    public ShareBoardDialog(@NonNull Context context) {
        super(context, R.style.ShareBoardDialogStyle);
        this.context = context;
        init();
    }

    /**
     * setContentView must come first because findViews looks its views up in that layout, and
     * bindClickListeners needs the views that findViews stored.
     */
    private void init() {
        setContentView(R.layout.dialog_share_board);
        adjustWindowSize();
        findViews();
        bindClickListeners();
    }

    /**
     * The width is the full display width and the height is the full display height, less 100
     * pixels when Build.MANUFACTURER is "Meizu". For example, a 1920-pixel-tall display gives 1820
     * on such a device.
     */
    private void adjustWindowSize() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // Get screen resolution

        if ("Meizu".equals(Build.MANUFACTURER)) {
            lp.height = d.getHeight() - 100;
        } else {
            lp.height = d.getHeight();
        }
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
    }

    public void findViews() {
        titleView = findViewById(R.id.tvShareDialogTitle);

        wechatItem = findViewById(R.id.itemWechat);
        wxCircleItem = findViewById(R.id.itemWxCircle);
        sinaItem = findViewById(R.id.itemSina);
    }

    /**
     * Each handler reads its listener field at click time, so a listener set after construction,
     * or replaced later, is the one that gets called.
     */
    public void bindClickListeners() {
        wechatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatListener.onClick(v);
            }
        });

        wxCircleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxCircleListener.onClick(v);
            }
        });

        sinaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sinaListener.onClick(v);
            }
        });

    }

    /**
     * Writes into the title view found during construction, so it works at any point after the
     * constructor returns.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setItemSinaClickListener(SinaClickListener listener) {
        sinaListener = listener;
    }

    public void setItemWechatClickListener(WechatClickListener listener) {
        wechatListener = listener;
    }

    public void setItemWxCircleClickListener(WxCircleClickListener listener) {
        wxCircleListener = listener;
    }

}

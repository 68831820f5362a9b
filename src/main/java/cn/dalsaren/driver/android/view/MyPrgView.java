/*
 * Builds a centred, full-width loading dialog from a custom style and layout, and keeps the last
 * one created in a static field that the focus and message methods act on. createDialog must run
 * before setMessage, and the image's background must be an AnimationDrawable for the animation to
 * start.
 */
package cn.dalsaren.driver.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalsaren.driver.R;

public class MyPrgView extends Dialog {
    /**
     * This field is shared by all instances, and each createDialog call replaces it, so calling
     * these methods on an older dialog acts on the newest one.
     */
    private static  MyPrgView progressDialog;

    public MyPrgView(Context context) {
        super(context);
    }

    public MyPrgView(Context context, int theme) {
        super(context, theme);
    }

    public static MyPrgView createDialog(Context context){
    	 progressDialog = new MyPrgView(context, R.style.CustomProgressDialog);
         progressDialog.setContentView(R.layout.item_prg);
         progressDialog.getWindow().getAttributes().gravity= Gravity.CENTER;
         progressDialog.getWindow().getAttributes().width= WindowManager.LayoutParams.FILL_PARENT;
         progressDialog.getWindow().getAttributes().height= WindowManager.LayoutParams.WRAP_CONTENT;
        return progressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (progressDialog == null){
            return;
        }

        ImageView imageView = (ImageView) progressDialog.findViewById(R.id.ivPrg_);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        // This runs on every focus change, whether focus is gained or lost.
        animationDrawable.start();
    }

    /**
     * 设置提示文字
     * 
     * @param Msg
     * @return
     */
    public MyPrgView setMessage(Context context,String Msg) {
        TextView tvMsg = (TextView)progressDialog.findViewById(R.id.tvPrg_);

        if (tvMsg != null){
            tvMsg.setText(Msg);
        }
        
        return progressDialog;
    }
}

/*
 * Shows a centered consent dialog over an activity, dims the activity while it is open, and turns
 * two phrases of its body text into links that open UserAgreementActivity with a page URL. Only
 * show drives the flow: it inflates first_window into a new PopupWindow kept in popup, wires the
 * decline and accept buttons, then styles the text. Accepting writes needShow=false and agree=true
 * to SPUtils storage, starts the ad SDK and closes the dialog, and the dismiss listener then
 * restores full opacity. Declining ends the process.
 */
package app.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.vpapps.hdwallpaper.UserAgreementActivity;
import com.wxtcjc.hdwallpaper.R;

public class AgreementPopup extends PopupWindow implements View.OnClickListener {
    /**
     * The dialog actually displayed, created anew by each show call and separate from this
     * PopupWindow instance itself.
     */
    private PopupWindow popup;
    private View contentView;
    /**
     * Activity whose window is dimmed and restored; it is set by show and read by dimBackground,
     * so dimBackground must not run before show.
     */
    private Activity activity;


    //设置屏幕透明度 0.0-1.0  1为完全不透明
    private void dimBackground(final float alpha) {
        // Alpha on the window attributes fades the whole activity window, and the change applies
        // only once setAttributes is called with the edited params.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 弹窗
     */
    public void show(final Context context, final View view, Activity activity) {
        this.activity = activity;
        // A null root means the layout's own root LayoutParams are not applied, so the width and
        // height set on the popup below decide its size.
        contentView = LayoutInflater.from(context).inflate(R.layout.first_window, null);
        popup = new PopupWindow();
        popup.setContentView(contentView);
        // 设置宽度
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置外部不可触摸
        popup.setOutsideTouchable(false);
        // 设置显示的位置
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        // 设置背景透明度
        dimBackground(0.5F);

        // Restores alpha 1 whenever the popup is dismissed, including by the accept button, so the
        // activity does not stay at 0.5.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dimBackground(1F);
            }
        });

        //设置点击事件
        final View cancel = contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit ends the process here, so declining leaves the app entirely.
                System.exit(0);
                popup.dismiss();
            }
        });
        final View sure = contentView.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are written to the default SPUtils store before the SDK starts, so
                // the accepted state is kept even if initialization fails.
                SPUtils.getInstance().put("needShow", false);
                SPUtils.getInstance().put("agree", true);

                // With asyncInit(true) this call returns without waiting; success or fail arrives
                // later in the callback, which only logs, and the popup is dismissed right after
                // init is called without waiting for either.
                TTAdSdk.init(context,
                        new TTAdConfig.Builder()
                                .appId("YOUR_APP_ID")
                                .useTextureView(true) //使用TextureView控件播放视频
                                .appName("易取图")
                                .titleBarTheme(1)
                                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                                .debug(true)
                                .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                                .supportMultiProcess(false)
                                .asyncInit(true)
                                .build(), new TTAdSdk.InitCallback() {
                            @Override
                            public void success() {
                                Log.e("AAAA", "init成功");
                            }

                            @Override
                            public void fail(int code, String msg) {
                                Log.e("AAAA", "失败，原因为" + msg);
                            }
                        });

                popup.dismiss();
            }
        });


        TextView textView = contentView.findViewById(R.id.content);
        final String content = "欢迎您使用（以下简称“我们”或“本平台”）。本平台是一个同城信息平台，用户(以下称“您”或“用户”)在此注册为用户并在之后的使用中应遵守以下用户协议条款《用户协议》和《隐私政策》。";
        SpannableString spannableString = new SpannableString(content) ;
        // Both spans are built from the same content and context and differ only in the URL put in
        // the intent extra and the log text; each turns off the underline after the base styling
        // runs.
        AgreementLinkSpan userAgreementSpan = new AgreementLinkSpan(content,context) {
            @Override
            public void onClick(View widget) {
                super.onClick(view);
                Log.e("AAAA", "触发点击事件1");
                Intent intent = new Intent(context, UserAgreementActivity.class);
                intent.putExtra("url","http://www.app-site.example/protocol/yhxy.html");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去除下划线
                ds.setUnderlineText(false);
            }
        };

        AgreementLinkSpan privacyPolicySpan = new AgreementLinkSpan(content,context) {
            @Override
            public void onClick(View widget) {
                super.onClick(view);
                Log.e("AAAA", "触发点击事件2");
                Intent intent = new Intent(context, UserAgreementActivity.class);
                intent.putExtra("url","http://www.app-site.example/protocol/yinsi.html");
                context.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去除下划线
                ds.setUnderlineText(false);
            }
        };

        // Offsets are character indices into content: 76 to 82 covers 《用户协议》 (76-81) and 83 to 89
        // covers 《隐私政策》 (83-88). Any edit to the text must shift them.
        spannableString.setSpan(userAgreementSpan, 76, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan, 83, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置超链接的颜色
        ForegroundColorSpan userAgreementColor = new ForegroundColorSpan(Color.parseColor("#FFAB27"));
        // Two separate ForegroundColorSpan objects are needed because one span object can sit in a
        // Spannable only once; setting the same object again would move it rather than add a
        // second range.
        ForegroundColorSpan privacyPolicyColor = new ForegroundColorSpan(Color.parseColor("#FFAB27"));
        spannableString.setSpan(userAgreementColor, 76, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicyColor, 83, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setMovementMethod(LinkMovementMethod.getInstance());  // 设置文本支持点击事件
        textView.setText(spannableString);
        // 设置点击文字时的高亮颜色，这里设置为白色
        textView.setHighlightColor(Color.WHITE);
    }

    /**
     * Required by View.OnClickListener but does nothing; the buttons and links use their own
     * listeners set in show.
     */
    @Override
    public void onClick(View view) {}
}

/*
 * Shows a dialog whose layout holds a cancel button and a container for one native express ad from
 * the com.qq.e ad SDK. onCreate inflates the layout, keeps the container, then calls loadAd, which
 * requests one ad with this dialog as its listener. When the SDK reports a load, onADLoaded
 * destroys any earlier ad view, clears the container, adds the first view and renders it; the
 * other listener callbacks do nothing. The cancel button only dismisses the dialog.
 */
package com.zaltavio.real;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 退出对话框
 * 
 */
public class ExitDialog extends Dialog  implements NativeExpressAD.NativeExpressADListener{
	private Context context;
	private NativeExpressAD expressAD;//广点通 
	/**
	 * The ad view now in the container, kept so that the next load can destroy it before replacing
	 * it.
	 */
	private NativeExpressADView  adView;
	private ViewGroup adContainer;
	private static String tag="";
	public ExitDialog(@NonNull Context context) {
		super(context);
		this.context=context;
	}

	private void loadAd() {
		// Width fills the container and height wraps the content; the dialog itself is passed as
		// listener, so results come back through the callbacks below.
		this.expressAD = new NativeExpressAD(this.getContext(), buildAdSize(),
				"YOUR_GDT_APP_ID", "YOUR_NATIVE_POS_ID", this);
		this.expressAD.setVideoOption(new VideoOption.Builder()
				.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI
																	// 环境下可以自动播放视频
				.setAutoPlayMuted(true) // 自动播放时为静音
				.build());
		// Asks for exactly one ad, so onADLoaded only reads the first list element.
		this.expressAD.loadAD(1);

	}

	/**
	 * 组装广告尺寸：宽度填满，高度自适应
	 */
	private ADSize buildAdSize() {
		return new ADSize(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	@Override
	public void onADClicked(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onADClosed(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onADExposure(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onADLoaded(List<NativeExpressADView> list) {
		if (adView!= null) {
			adView.destroy();
		}
		if (adContainer.getVisibility() != View.VISIBLE) {
			adContainer.setVisibility(View.VISIBLE);
		}
		if (adContainer.getChildCount() > 0) {
			adContainer.removeAllViews();
		}
		adView= list.get(0);
		adContainer.addView(adView);
		adView.render();
	}

	@Override
	public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onNoAD(AdError adError) {
	}

	@Override
	public void onRenderFail(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View dlg = View.inflate(context, R.layout.dlg_exit, null);
		this.setContentView(dlg);
		// adContainer must be set before loadAd, because onADLoaded writes into it.
		adContainer = (ViewGroup) dlg.findViewById(R.id.container);
		loadAd();

		Button btn_cancel = (Button) dlg.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitDialog.this.dismiss();
			}
		});
	}

}

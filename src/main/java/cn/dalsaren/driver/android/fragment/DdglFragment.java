/*
 * Shows a two-tab order screen: two buttons swap the fragment inside ddgl_framId between
 * JXZFragment and FinishFragment, and a sliding bar under the buttons marks the chosen tab.
 * onActivityCreated selects the first tab, sizes the bar to half the screen width, loads
 * JXZFragment and then caches the bar's layout params. onClick and select reuse those cached
 * params, so clicks rely on that setup having run first.
 */
package cn.dalsaren.driver.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dalsaren.driver.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DdglFragment extends Fragment {

	@ViewInject(R.id.tv_ddgl_finishId)
	private Button tv_ddgl_finishId;
	@ViewInject(R.id.ddgl_framId)
	private FrameLayout ddgl_framId;
	@ViewInject(R.id.tv_ddgl_jxzId)
	private Button tv_ddgl_jxzId;
	@ViewInject(R.id.tv_ddgl_gundongTiaoId)
	private TextView tv_ddgl_gundongTiaoId;
	private int screenWidth;
	/**
	 * Same object as the bar's layout params once onActivityCreated has run; select edits it in
	 * place and hands it back to the bar.
	 */
	private FrameLayout.LayoutParams params;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_ddgl, null);
		// Fills the @ViewInject fields and binds the @OnClick handler from the inflated view;
		// those fields stay null until this runs.
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_ddgl_jxzId.setSelected(true);
		initTabLineWidth();	
		
		FragmentManager fm= getActivity().getSupportFragmentManager();   //实例化FragmentManager
		 FragmentTransaction fragmentTransaction = fm.beginTransaction(); //实例化事务
		 fragmentTransaction.replace(R.id.ddgl_framId, new JXZFragment());
		 fragmentTransaction.commit();
		 
		 // Read after initTabLineWidth, so params.width already holds the half-screen width that
		 // select uses as a margin.
		 params = (FrameLayout.LayoutParams) tv_ddgl_gundongTiaoId.getLayoutParams();

	}

	@OnClick({
		R.id.tv_ddgl_jxzId,
		R.id.tv_ddgl_finishId
	})
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_ddgl_jxzId:      //选中进行中
			select(1);
			Log.e("info", "向左移动");
			FragmentManager fm= getActivity().getSupportFragmentManager();   //实例化FragmentManager
			 FragmentTransaction fragmentTransaction = fm.beginTransaction(); //实例化事务
			 // Each tab click commits a new instance through replace, so switching back rebuilds
			 // the fragment instead of reusing the earlier one.
			 fragmentTransaction.replace(R.id.ddgl_framId, new JXZFragment());
			 fragmentTransaction.commit();
			 tv_ddgl_jxzId.setSelected(true);
			 tv_ddgl_finishId.setSelected(false);
			break;
		case R.id.tv_ddgl_finishId:
			select(2);
			Log.e("info", "向右移动");
			FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
			FragmentTransaction transaction=fragmentManager.beginTransaction();
			transaction.replace(R.id.ddgl_framId, new FinishFragment());
			transaction.commit();
			 tv_ddgl_jxzId.setSelected(false);
			 tv_ddgl_finishId.setSelected(true);
			break;


		default:
			break;
		}
	}
	
	//这里是对阴影的移动的控制
		private void select(int type){	
			if(type ==1){//进行中
					// Using the bar's width as a margin pushes it to one half. E.g. on a 1080 px
					// screen the width is 540: tab 1 gives left 0 and right 540, so the bar sits
					// on the left half; tab 2 gives left 540 and right 0, so it sits on the right
					// half. Types other than 1 or 2 change nothing.
					params.rightMargin =params.width;
					params.leftMargin =0;
					tv_ddgl_gundongTiaoId.setLayoutParams(params);
			}else if(type == 2){//以往
						params.leftMargin =params.width;
						params.rightMargin =0;		
					tv_ddgl_gundongTiaoId.setLayoutParams(params);
			}
		}
		
		//这里进行对阴影宽度的设置，将其宽度设为屏幕宽度的一半
		private void initTabLineWidth() {
			DisplayMetrics dpMetrics = new DisplayMetrics();
			getActivity().getWindow().getWindowManager().getDefaultDisplay()
					.getMetrics(dpMetrics);
			screenWidth = dpMetrics.widthPixels;
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv_ddgl_gundongTiaoId
					.getLayoutParams();
			// Integer division, so a 1081 px screen gives 540.
			lp.width = screenWidth / 2;
			tv_ddgl_gundongTiaoId.setLayoutParams(lp);
		}

}

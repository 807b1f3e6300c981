/*
 * Shows a setup screen whose parts fade in one after another, then hands over to AddWatchFragment
 * when the next button is pressed. The first layout fades in at once. stepRunnable, posted every
 * STEP_TIME milliseconds, calls startAnimation, which reveals the next view on each call, counted
 * by i.
 */
package com.brarolia.shb.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;

import com.brarolia.shb.R;
import com.brarolia.shb.base.ui.MspBaseFragment;

public class ConfirmWatchFragment extends MspBaseFragment implements View.OnClickListener
{

	private Button nextbutton;
	private AddWatchFragment addWatchFragment;
	private View secondView,thirdView,fourthView,fifthView;
	private View firstLayout;
	/**
	 * 2000 ms is both the length of each fade and the gap between steps, so each view starts
	 * fading in as the previous one finishes.
	 */
	private int STEP_TIME = 2000;
	private Handler handler = new Handler();
	AlphaAnimation animation;
	AlphaAnimation animation2;
	AlphaAnimation animation3;
	AlphaAnimation animation4;
	AlphaAnimation animation5;
	AlphaAnimation animation6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		return initViews(inflater, container);
	}
	
	private View initViews(LayoutInflater inflater, ViewGroup container)
	{
		addWatchFragment = new AddWatchFragment();
        initTitleBar();
        View localView = inflater.inflate(R.layout.fragment_confirmwatch, container, false);
        nextbutton = (Button) localView.findViewById(R.id.gopoweronnext_button);
        nextbutton.setOnClickListener(this);
        
        ImageButton backBtn = (ImageButton) getActivity().findViewById(R.id.navbar_back_btn);
        Intent intent = getActivity().getIntent();
        // The back button is shown only when the launching intent sets clickAddButton; otherwise
        // the title bar offers no way back.
        if (intent != null && intent.getBooleanExtra("clickAddButton", false))
        {
        	backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);
        }
        else
        {
            backBtn.setVisibility(View.GONE);
        }
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(STEP_TIME);
        animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setDuration(STEP_TIME);
        animation3 = new AlphaAnimation(0.0f, 1.0f);
        animation3.setDuration(STEP_TIME);
        animation4 = new AlphaAnimation(0.0f, 1.0f);
        animation4.setDuration(STEP_TIME);
        animation5 = new AlphaAnimation(0.0f, 1.0f);
        animation5.setDuration(STEP_TIME);
        animation6 = new AlphaAnimation(0.0f, 1.0f);
        animation6.setDuration(STEP_TIME);
        firstLayout=localView.findViewById(R.id.editlayout);
		secondView=localView.findViewById(R.id.textView01);
		thirdView=localView.findViewById(R.id.textView02);
		fourthView=localView.findViewById(R.id.textView03);
		fifthView=localView.findViewById(R.id.textView04);
		
		firstLayout.setAnimation(animation);
		secondView.setAnimation(animation2);
		thirdView.setAnimation(animation3);
		fourthView.setAnimation(animation4);
		fifthView.setAnimation(animation5);
		nextbutton.setAnimation(animation6);
		firstLayout.setVisibility(View.VISIBLE);
		animation.startNow();
		handler.postDelayed(stepRunnable, STEP_TIME);
		return localView;
	}

	private void startAnimation(){
		// n takes i's value before the increment, so successive calls give 0 to 4. These show the
		// four text views and the next button at 2, 4, 6, 8 and 10 seconds, and the sixth call, at
		// 12 seconds, reaches the else branch.
		n=i++;

		if (n==0){

			secondView.setVisibility(View.VISIBLE);
			animation2.startNow();
		} else if (n==1){
			thirdView.setVisibility(View.VISIBLE);
			animation3.startNow();
		}else if (n==2){
			fourthView.setVisibility(View.VISIBLE);
			animation4.startNow();
		}
		else if (n==3){
			fifthView.setVisibility(View.VISIBLE);
			animation5.startNow();
		} else if (n==4){

			nextbutton.setVisibility(View.VISIBLE);
			animation6.startNow();
		} else {
			// Cancels the run that stepRunnable posted just before calling startAnimation, which
			// ends the loop.
			handler.removeCallbacks(stepRunnable);
		}


	}
	Runnable stepRunnable = new Runnable() {
		@Override
		public void run() {

			try {
				// Reposting happens before startAnimation, so an exception inside it does not stop
				// the schedule, and the removal in startAnimation finds a pending run to cancel.
				handler.postDelayed(this, STEP_TIME);
				startAnimation();
			} catch (Exception e) {

			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending step so that no run touches the views after the fragment is
		// destroyed.
		handler.removeCallbacks(stepRunnable);
	}

	private void initTitleBar()
	{
	    ImageButton confirmBtn = (ImageButton)getActivity().findViewById(R.id.navbar_right_btn);
	    // Hides the shared title bar's right button; AddWatchFragment shows it again as its
	    // confirm button.
	    confirmBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Step counters for startAnimation, starting at the first text block.
	 */
	int i =0;
	int n =0;
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.navbar_back_btn:
			getActivity().finish();
			break;
		
		case R.id.gopoweronnext_button:
			// Replaces this fragment in the activity's container with the AddWatchFragment created
			// in initViews.
			switchContent(R.id.activity_bingding, addWatchFragment);
			break;
		default:
			break;
		}
		
	}
}

/*
 * Turns drags on a LoveLabView into a dial gesture with three targets: unlock at the bottom, phone
 * at the left edge and SMS at the right. Each move clamps the touch to the bounds set through
 * setBounds, turns the dial towards the finger and arms at most one target, vibrating and showing
 * overlays whenever the target changes. Lifting the finger broadcasts the armed target and resets
 * the dial, the overlays and the state icon. setBounds should be called first, since the default
 * bounds are all zero.
 */
package com.evrotia.goscreenlock.theme.lovelab.getjar.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.lovelab.getjar.R;
import com.evrotia.goscreenlock.theme.lovelab.getjar.util.DrawUtils;
import com.evrotia.goscreenlock.theme.lovelab.getjar.util.UnlockUtils;

/**
 * 解锁热区
 */
public final class SlideTouchListener implements View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Stays null if the constructor received any other view type, and onTouch dereferences it on
	 * move and up events, so the listener must be built with a LoveLabView.
	 */
	public LoveLabView slideView;
	int dragOffset = 0;
	FrameLayout.LayoutParams layoutParams;

	long lastTouchTime = 0;
	long lastClickTime = 0;
	int touchThreshold = 0;
	
	boolean leftArmed = false;
	boolean rightArmed = false;
	boolean centerArmed = false;
	
	/** 当前目标：-1无，0解锁，1电话，2短信。 */
	int activeTarget = -1;	
	private int[] minXBounds = new int[3];
	private int[] maxXBounds = new int[3];
	private int[] yBounds = new int[3];

	/**
	 * 通过view实例化这个类
	 * @param view
	 */
	public SlideTouchListener(View view) {
		if (view instanceof LoveLabView) {
			this.slideView = (LoveLabView) view;
		}
	}

	/*************************************************************************************************
	 * 功能描述: 触摸事件处理 输入参数:View v,MotionEvent event 输出参数:@return boolean
	 *************************************************************************************************/
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (layoutParams == null) {
			layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
		}
		if (touchThreshold == 0) {
			touchThreshold = DesignSize.designWidth / 2;			
		}
		try {
			// Any animation still running on the touched view is stopped and reset so it does not
			// act against the drag; exceptions thrown here are ignored.
			if (v.getAnimation() != null) {
				v.getAnimation().cancel();
				v.getAnimation().reset();
			}
		} catch (Exception e) {

		}
		switch (event.getAction()) {
		//当第一根手指头触摸屏幕时调用
		case MotionEvent.ACTION_DOWN:
			UnlockUtils.vibrate2(v.getContext());
			break;
		//当触摸屏幕手指头松开时调用
		case MotionEvent.ACTION_UP:
			switch (activeTarget) {
			case 0:
			case 1:
			case 2:
			    // Target 0 passes null, 1 passes "phone" and 2 passes "sms"; when no target is
			    // armed nothing is broadcast.
			    UnlockUtils.broadcastUnlock(v.getContext(), 
			            activeTarget == 0? null : activeTarget == 1? "phone" : "sms");
				//解锁
				break;
			}
			
			// Reset on every release, so the next drag starts with no target armed and the dial
			// step back at 0.
			activeTarget = -1;
			this.slideView.setLunarStep(0);	
			this.slideView.callBar.hideOverlay();
			this.slideView.smsBar.hideOverlay();
			//放开手指图片显示
			this.slideView.stateIcon.setImageResource(R.drawable.lovelab_state_none);
			break;
		// 当屏幕触点移动时调用
		case MotionEvent.ACTION_MOVE:
		    int xPos = (int) event.getRawX();
		    int yPos = (int) event.getRawY();
		    // Raw coordinates include the status bar, so outside full screen its height is
		    // subtracted before comparing with the centre and the bounds.
		    if(!slideView.fullScreen){
		        yPos = yPos - DrawUtils.getStatusBarHeight(v.getContext());   
		    }
		    
		    
		    // Clamps x between minXBounds[0] and maxXBounds[0]; the edge zones below require x to
		    // equal these limits, so dragging past a limit reaches them.
		    if(xPos > maxXBounds[0]){
		        xPos = maxXBounds[0];
		    }else if(xPos < minXBounds[0]){
		        xPos = minXBounds[0];
		    }
		    
            // atan2(dx, cy - y) measures from straight up, positive clockwise: a touch 100 px
            // right of the centre at the same height gives atan2(100, 0) = 90 degrees.
            double degrees = Math.toDegrees(Math.atan2(
                    xPos - this.slideView.center.x, 
                    this.slideView.center.y - yPos));                

            //set lunar angle
            this.slideView.setLunarAngle(degrees);
            
            // Unlock zone: y beyond yBounds[2] and x strictly between yBounds[0] and yBounds[1];
            // it is checked first, so it takes priority over the edge zones.
            if (yPos > yBounds[2] 
                    && xPos < yBounds[1]  
                    && xPos > yBounds[0]) {
                this.slideView.setLunarStep(180);
                // The effects run only on entering a target, so the vibration fires once per
                // change rather than on every move event.
                if(activeTarget != 0){
                    UnlockUtils.vibrate2(v.getContext());
                    this.slideView.callBar.showOverlay();
                    this.slideView.smsBar.showOverlay();
                    this.slideView.stateIcon.setImageResource(R.drawable.lovelab_state_unlock);
                    activeTarget = 0;
                }                                            
            } else if (xPos == maxXBounds[0]
                    && yPos < maxXBounds[2] 
                    && yPos > maxXBounds[1]) {
                // Right edge: x pinned at maxXBounds[0] with y strictly between maxXBounds[1] and
                // maxXBounds[2].
                if(activeTarget != 2){
                    UnlockUtils.vibrate2(v.getContext());
                    activeTarget = 2;
                    this.slideView.smsBar.showOverlay();
                }
            }else if (xPos == minXBounds[0]
                    && yPos < minXBounds[2] 
                    && yPos > minXBounds[1]){
                // Left edge: the same rule applied with minXBounds.
                if(activeTarget != 1){
                    UnlockUtils.vibrate2(v.getContext());                    
                    activeTarget = 1;
                    this.slideView.callBar.showOverlay();
                }                
            }else{
                // Leaving every zone disarms the target and clears the overlays and icon once.
                if(activeTarget != -1){                  
                    activeTarget = -1;
                    this.slideView.callBar.hideOverlay();
                    this.slideView.smsBar.hideOverlay();
                    this.slideView.stateIcon.setImageResource(R.drawable.lovelab_state_none);
                }
            }	
            	    			
            break;
		}
		// Consuming every event keeps the later move and up events coming to this listener.
		return true;
	}

	@Override
	public final void onClick(View v) {
	}
	
    public final void setBounds(int[] minXBounds, int[]maxXBounds, int[] yBounds) {
        // The arrays are kept by reference, so later changes made by the caller take effect
        // without calling this again.
        this.minXBounds = minXBounds;
        this.maxXBounds = maxXBounds;
        this.yBounds = yBounds;
    }

}

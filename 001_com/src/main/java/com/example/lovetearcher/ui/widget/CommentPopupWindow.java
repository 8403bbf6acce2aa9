/*
 * Full-screen popup with a text box for writing a comment. Callers set spk_phase and commentId
 * before showing it. Sure passes the typed text and those two values to the CallBack, then closes
 * the popup. Tapping the background or Cancel only closes it. Every close runs the overridden
 * dismiss, which slides the content out and calls CallBack.onDismiss.
 */
package com.example.lovetearcher.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.model.CommentEntity;

public class CommentPopupWindow extends PopupWindow implements OnClickListener{
	private LayoutInflater  mInflater;
	private EditText mAnswerContent;
	private View mDecoration;
	private LinearLayout mContentView;
	private TextView cancelTv;
	private TextView sureTv;
	private Context mContext;
	private CallBack mCallBack;
	/**
	 * Neither value is read here; both are handed back unchanged in onSureClick so the caller can
	 * tell which comment the text belongs to.
	 */
	private int spk_phase;
	private int commentId;
	public void setSpk_phase(int spk_phase) {
		this.spk_phase = spk_phase;
	}
	
	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public CommentPopupWindow(Context context ,CommentEntity entity) {
		// Filling the screen lets mDecoration cover the area around the content, so a tap there is
		// caught and closes the popup.
		super(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
		mContext = context;
		// Resize mode shrinks the window when the keyboard opens, so the input box stays visible.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
	}
	private void initView() {
		mInflater =  LayoutInflater.from(mContext);
		mDecoration = mInflater.inflate(R.layout.comment_popwindow, null);
		mContentView = (LinearLayout) mDecoration.findViewById(R.id.contentView);
		sureTv = (TextView) mContentView.findViewById(R.id.sure);
		cancelTv =  (TextView) mContentView.findViewById(R.id.cancel);
		mAnswerContent = (EditText) mContentView.findViewById(R.id.comment_content);
		
		this.setContentView(mDecoration);
		this.setOutsideTouchable(true);
		// The popup must be focusable or the EditText cannot take keyboard input.
		this.setFocusable(true);
		mDecoration.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Consume clicks on the content so they don't reach the dismissing background
		mContentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		cancelTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			    dismiss();
			}
		});
		sureTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mCallBack != null){
			        String content = mAnswerContent.getText().toString();
			        // Empty text skips the callback, but the popup still closes below.
			        if(!TextUtils.isEmpty(content)){
			        	mCallBack.onSureClick(content ,spk_phase,commentId);
			        }
				}
				// Because dismiss calls onDismiss, a Sure click reaches the callback twice:
				// onSureClick first, then onDismiss.
				dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// The slide-in starts after the window is shown, so the content is attached when it
		// animates.
		mContentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_top));
	}
	@Override
	public void dismiss() {
		super.dismiss();
		mContentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_top));
		// This runs on every close: Cancel, Sure, a background tap, or a direct call.
		if(mCallBack != null){
			mCallBack.onDismiss();
		}
	}
	
	public void setCallBack(CallBack onsSureClickCallBack) {
		mCallBack = onsSureClickCallBack;
	}

	public interface CallBack{
		public void onSureClick(String content ,int spk_phase,int commentId);
		public void onDismiss();
	}
}

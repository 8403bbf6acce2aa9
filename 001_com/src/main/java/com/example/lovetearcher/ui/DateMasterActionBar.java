/*
 * A custom title bar: a FrameLayout that inflates the action_bar layout into itself and offers
 * setters for the visibility, text, image and click handling of its back image, home text, center
 * title and right button.
 */
package com.example.lovetearcher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.date.R;

public class DateMasterActionBar extends FrameLayout {

    private TextView home;
    private TextView centerText;
    private ImageView rightButton;
    private ImageView mLeftImageView;

    public DateMasterActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below search the new content.
        LayoutInflater.from(context).inflate(R.layout.action_bar, this);
        mLeftImageView = (ImageView)findViewById(R.id.back);
        home = (TextView) findViewById(R.id.home);
        centerText = (TextView) findViewById(R.id.centerText);
        rightButton = (ImageView) findViewById(R.id.rightButton);
    }

    public DateMasterActionBar(Context context, AttributeSet attrs) {
        // Passes -1 as the default style; both shorter constructors end here, so every instance
        // inflates its layout.
        this(context, attrs, -1);
    }

    public DateMasterActionBar(Context context) {
        this(context, null);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * flag is a View visibility constant such as View.VISIBLE or View.GONE, passed straight
     * through; the other visibility setters take the same values.
     */
    public void setLeftImageViewVisibility(int flag){
        mLeftImageView.setVisibility(flag);
    }

    public void setLeftImageViewBg(int drawable) {
        mLeftImageView.setImageResource(drawable);
    }


    public void setHomeVisibility(int flag){
        home.setVisibility(flag);
    }

    public void setHomeText(String TextJson) {
        home.setText(TextJson);
    }


    public void setCenterTextVisibility(int flag){
        centerText.setVisibility(flag);
    }

    public void setRightButtonsVisibility(int flag){
        rightButton.setVisibility(flag);
    }

    public void setBackOnclikListener(OnClickListener onClickListener){
        mLeftImageView.setOnClickListener(onClickListener);
    }

    public void setCenterText(String centerTextJson){
        centerText.setText(centerTextJson);
    }

    public void setRightButtonOnclikListener(OnClickListener onClickListener){
        rightButton.setOnClickListener(onClickListener);
    }

}

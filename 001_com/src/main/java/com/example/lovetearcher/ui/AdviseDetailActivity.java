/*
 * Shows one advice received as a Serializable extra: it fills the text views from the advice,
 * loads its picture, and opens CommentActivity with the same entity when the comment area is
 * tapped. startAdviseDetailActivity puts the entity under ADVISE_LIST_EXTRA, which is the key
 * onCreate reads it back from.
 */
package com.example.lovetearcher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.model.AllPhaseAdviseEntity;
import com.lidroid.xutils.BitmapUtils;

/**
 * One advice: its category, title, text, example and picture, and the way to its comments.
 */
public class AdviseDetailActivity extends Activity {
	/**
	 * Each advice's pic_url is appended to this base, so pic_url holds only the path after it.
	 */
	public static final String PIC_URL = "http://images.example:8080/date_master_sev/";

	public static void startAdviseDetailActivity(Context context, AllPhaseAdviseEntity entity) {
		Intent intent = new Intent(context, AdviseDetailActivity.class);
		intent.putExtra(LoveTeacherApplication.ADVISE_LIST_EXTRA, entity);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_detail_activity);
		// The entity must be present in the intent, because every setText below reads from it.
		final AllPhaseAdviseEntity entity = (AllPhaseAdviseEntity) getIntent().getSerializableExtra(
				LoveTeacherApplication.ADVISE_LIST_EXTRA);
		DateMasterActionBar actionBar = (DateMasterActionBar) findViewById(R.id.header);
		actionBar.setRightButtonsVisibility(View.GONE);
		actionBar.setBackOnclikListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.category)).setText(entity.getSub_cata());
		((TextView) findViewById(R.id.title)).setText(entity.getAdvise_title());
		((TextView) findViewById(R.id.content)).setText(entity.getAdvise_txt());
		// Only the example heading is hidden when there is no example; the example text view still
		// receives the empty text.
		if (TextUtils.isEmpty(entity.getAdvise_example())) {
			findViewById(R.id.example_tilte).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.example_content)).setText(entity.getAdvise_example());
		// With no picture path, no load is started and the image view keeps what the layout gives
		// it.
		if (!TextUtils.isEmpty(entity.getPic_url())) {
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			// The loading drawable is shown while BitmapUtils fetches the picture in the
			// background.
			bitmapUtils.configDefaultLoadingImage(R.drawable.loading_pic_bg);
			bitmapUtils.display((ImageView) findViewById(R.id.advise_pic), PIC_URL + entity.getPic_url());
		}
		findViewById(R.id.comment_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdviseDetailActivity.this, CommentActivity.class);
				// Passing the same entity lets CommentActivity open this advice's board, keyed by
				// its spk_phase.
				intent.putExtra(LoveTeacherApplication.ADVISE_LIST_EXTRA, entity);
				startActivity(intent);
			}
		});
	}
}

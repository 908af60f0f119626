/*
 * Lets the user pick up to three interest labels, shown as toggleable text chips, and passes the
 * chosen label ids to GroupRecommendActivity. The labels arrive as a serializable list put into
 * the intent by createIntent. Each label's chip is added to the flow layout in list order, so
 * child index i matches labels index i, and getSelectedIds relies on that.
 */
package vchat.faceme.message.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.internal.FlowLayout;
import com.brinotia.deercommon.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.entity.response.TagLabel;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;

public class InterestActivity extends TitleBaseActivity {
	
	@BindView(R2.id.flow_layout)
	FlowLayout flowLayout;
	@BindView(R2.id.done)
	TextView done;
	
	/**
	 * Collects the ids of labels whose chip at the same index is selected. For example, chips 0
	 * and 2 selected out of four give the ids of labels 0 and 2. It returns an empty array when
	 * none are selected.
	 */
	public Integer[] getSelectedIds() {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < labels.size(); i++) {
			boolean selected = ((TextView) flowLayout.getChildAt(i)).isSelected();
			if (selected) ids.add(labels.get(i).id);
		}
		return ids.toArray(new Integer[0]);
	}
	
	/**
	 * True while fewer than three chips are selected.
	 */
	private boolean isSelectionTooFew() {
		Integer[] selected = getSelectedIds();
		return selected == null || selected.length < 3;
	}
	
	private ArrayList<TagLabel> labels = new ArrayList<>();
	private Integer[] selectedIds;
	
	@Override
	protected int getStatusBarColor() {
		StatusBarUtil.setLightMode(this);
		return R.color.common_white;
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_interest;
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		ButterKnife.bind(this);
		getToolbar().getLeftSecondTitle().setText("");
		labels = (ArrayList<TagLabel>) getIntent().getSerializableExtra("labels");
		for (int i = 0; i < labels.size(); i++) {
			TextView textView = (TextView) View.inflate(this, R.layout.flow_text, null);
			textView.setText(labels.get(i).name);
			// A chip can always be deselected, but it can only be selected while fewer than three
			// are. With three selected, tapping a fourth does nothing, so at most three ids are
			// ever sent.
			textView.setOnClickListener(view -> {
				boolean selected = view.isSelected();
				if (isSelectionTooFew() || selected) {
					view.setSelected(!selected);
				}
			});
			flowLayout.addView(textView);
		}
	}
	
	public static Intent createIntent(Context context, ArrayList<TagLabel> labels) {
		return new Intent(context, InterestActivity.class).putExtra("labels", labels);
	}
	
	@OnClick(R2.id.done)
	public void onViewClicked() {
		// An empty selection still starts the recommendation screen, with an empty id list. This
		// activity then finishes, so Back skips it.
		selectedIds = getSelectedIds();
		ArrayList<Integer> selected = new ArrayList<>();
		if (selectedIds != null && selectedIds.length > 0) {
			selected.addAll(Arrays.asList(selectedIds));
		}
		startActivity(new Intent(this, GroupRecommendActivity.class).putIntegerArrayListExtra("group_chat_groupid", selected));
		finish();
	}
}

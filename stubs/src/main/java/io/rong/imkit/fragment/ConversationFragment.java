// Stand-in for RongCloud IMKit 2.x io.rong.imkit.fragment.ConversationFragment: the chat screen's
// body, placed by a <fragment> tag in the app's ConversationActivity (a support FragmentActivity).
// It shows the conversation named by the activity's intent data
// (rong://<package>/conversation/<type>?targetId=…&title=…): a header of the target's portrait
// and a TextView "title (targetId)", over a ListView of messages that stays empty (the stand-in
// carries no messages). Taps on the portrait go to the ConversationBehaviorListener.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

public class ConversationFragment extends Fragment {

	private Conversation.ConversationType mType;
	private String mTargetId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String title = null;
		Uri uri = getActivity().getIntent().getData();
		if (uri != null) {
			mTargetId = uri.getQueryParameter("targetId");
			title = uri.getQueryParameter("title");
			try {
				mType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
			} catch (Exception e) {
				mType = null;
			}
		}

		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = new LinearLayout(getActivity());
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setPadding(pad, pad, pad, pad);
		ImageView portrait = new ImageView(getActivity());
		portrait.setImageResource(android.R.drawable.sym_contact_card);
		header.addView(portrait, new LinearLayout.LayoutParams(pad * 5, pad * 5));
		TextView name = new TextView(getActivity());
		name.setTextSize(16);
		name.setPadding(pad, 0, 0, 0);
		name.setText(title == null || title.length() == 0 ? mTargetId : title + " (" + mTargetId + ")");
		header.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView messages = new ListView(getActivity());
		messages.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1));
		root.addView(messages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		final String displayName = title;
		portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
				if (listener != null)
					listener.onUserPortraitClick(getActivity(), mType, targetUser(displayName));
			}
		});
		portrait.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
				return listener != null && listener.onUserPortraitLongClick(getActivity(), mType, targetUser(displayName));
			}
		});
		return root;
	}

	/** The target as RongIM knows it, else a UserInfo made of the URI's targetId and title. */
	private UserInfo targetUser(String title) {
		UserInfo userInfo = RongIM.getUserInfo(mTargetId);
		return userInfo != null ? userInfo : new UserInfo(mTargetId, title, null);
	}
}

// Stand-in for RongCloud IMKit 2.x io.rong.imkit.fragment.ConversationListFragment: the list of
// conversations. It shows the conversations opened in this process (RongIM.getOpenedConversations,
// newest first) whose type the Uri set by setUri names as a query parameter (all when no Uri is
// set; no aggregation). The view is a ListView; its adapter's getItem(i) is the row's
// UIConversation and each row is a LinearLayout of an ImageView portrait and a TextView name.
// The portrait is a placeholder; a private row's turns into the user's picture once that has
// loaded, and stays the placeholder while it loads or when it fails to.
// A private conversation's name comes from RongIM's user cache or the UserInfoProvider; while
// neither knows the user the row shows the id, and it is refreshed when refreshUserInfoCache
// brings the user. Taps go to the ConversationListBehaviorListener; a row tap it does not
// consume opens the conversation.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

	private static final ImageOptions PORTRAIT_OPTIONS = new ImageOptions.Builder()
			.setLoadingDrawableId(android.R.drawable.sym_contact_card)
			.setFailureDrawableId(android.R.drawable.sym_contact_card)
			.build();

	private Uri mUri;
	private ConversationAdapter mAdapter;

	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			mAdapter.refresh();
		}
	};

	public void setUri(Uri uri) {
		mUri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		mAdapter = new ConversationAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UIConversation item = mAdapter.getItem(position);
				RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
				if (listener == null || !listener.onConversationClick(getActivity(), view, item))
					RongIM.openConversation(getActivity(), item.getConversationType(),
							item.getConversationTargetId(), item.getUIConversationTitle());
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
				return listener != null && listener.onConversationLongClick(getActivity(), view, mAdapter.getItem(position));
			}
		});
		mAdapter.refresh();
		RongIM.addObserver(mRefresh);
		return listView;
	}

	@Override
	public void onDestroyView() {
		RongIM.removeObserver(mRefresh);
		super.onDestroyView();
	}

	private class ConversationAdapter extends BaseAdapter {

		private final List<UIConversation> mItems = new ArrayList<UIConversation>();

		void refresh() {
			mItems.clear();
			for (Conversation c : RongIM.getOpenedConversations()) {
				Conversation.ConversationType type = c.getConversationType();
				if (mUri != null && mUri.getQueryParameter(type.getName()) == null)
					continue;
				String name = c.getConversationTitle();
				if (type == Conversation.ConversationType.PRIVATE) {
					UserInfo userInfo = RongIM.getUserInfo(c.getTargetId());
					name = userInfo != null ? userInfo.getName() : null;
				}
				if (name == null || name.length() == 0)
					name = c.getTargetId();
				mItems.add(new UIConversation(type, c.getTargetId(), name));
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public UIConversation getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setPadding(pad, pad, pad, pad);
				ImageView portrait = new ImageView(parent.getContext());
				row.addView(portrait, new LinearLayout.LayoutParams(pad * 5, pad * 5));
				TextView name = new TextView(parent.getContext());
				name.setTextSize(16);
				name.setPadding(pad, 0, 0, 0);
				row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			final UIConversation item = mItems.get(position);
			ImageView portrait = (ImageView) row.getChildAt(0);
			((TextView) row.getChildAt(1)).setText(item.getUIConversationTitle());

			portrait.setImageResource(android.R.drawable.sym_contact_card);
			if (item.getConversationType() == Conversation.ConversationType.PRIVATE) {
				UserInfo userInfo = RongIM.getUserInfo(item.getConversationTargetId());
				if (userInfo != null && userInfo.getPortraitUri() != null
						&& userInfo.getPortraitUri().toString().startsWith("http"))
					x.image().bind(portrait, userInfo.getPortraitUri().toString(), PORTRAIT_OPTIONS);
			}
			portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
					if (listener != null)
						listener.onConversationPortraitClick(getActivity(), item.getConversationType(), item.getConversationTargetId());
				}
			});
			portrait.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
					return listener != null && listener.onConversationPortraitLongClick(getActivity(),
							item.getConversationType(), item.getConversationTargetId());
				}
			});
			return row;
		}
	}
}

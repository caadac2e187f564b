/*
 * Stand-in for EaseUI's com.hyphenate.easeui.ui.EaseConversationListFragment (the chat UI kit is
 * served by no registry). This is a stand-in written from the app's callers, not the vendor's
 * code: a support Fragment listing conversations, with getConversationList/setConversationList
 * (which the app's modified copy of the kit had).
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationListFragment extends Fragment {

	public interface EaseConversationListItemClickListener {
		void onListItemClicked(EMConversation conversation);
	}

	// The conversations shown.
	protected List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private EaseConversationListItemClickListener listItemClickListener;
	private BaseAdapter adapter;

	/** The signed-in user's conversations on this device, newest message first. */
	public List<EMConversation> getConversationList() {
		List<EMConversation> list = new ArrayList<EMConversation>(
				EMClient.getInstance().chatManager().getAllConversations().values());
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				return Long.compare(lastTime(b), lastTime(a));
			}
		});
		return list;
	}

	private static long lastTime(EMConversation conversation) {
		EMMessage last = conversation.getLastMessage();
		return last == null ? 0 : last.getMsgTime();
	}

	/** Shows these conversations. */
	public void setConversationList(List<EMConversation> conversationList) {
		this.conversationList = conversationList;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
		this.listItemClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return conversationList.size();
			}

			@Override
			public Object getItem(int position) {
				return conversationList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getItemView(conversationList.get(position), convertView, parent);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listItemClickListener != null) {
					listItemClickListener.onListItemClicked(conversationList.get(position));
				}
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from a chat, the rows show its newest message.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** The row of one conversation; by default the other user's name. Subclasses show more. */
	protected View getItemView(EMConversation conversation, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setText(conversation.getUserName());
		return view;
	}
}

/*
 * Shows and sends the messages of one chat conversation through the Hyphenate client. onCreate
 * reads the other user's id, then runs findView, initData and setListen in that order, because
 * initData needs the views and must build the adapter before loadMessages fills it. The messages
 * list is shared by the activity and the inner ChatAdapter: loadMessages refills it from the
 * conversation and notifies the adapter. The send button hands a text message to the chat manager
 * and then reloads the list. Each row is aligned by comparing the message's sender with userId.
 */
package com.zaldavia.ejiale.shopmessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.Constfinal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面
 * A one-to-one chat with the user named by the "userId" extra (a phone number, or the shop's
 * customer service "shopservice10000"): the messages of the conversation, an input and a send
 * button. A sent message goes into the conversation and shows at the bottom of the list.
 */
public class ChatActivity extends BaseActivity implements Action,View.OnClickListener{

	private ImageView iv_community_left;//左箭头
	private TextView tv_title;//聊天对象
	private ListView lv_chat;//消息列表
	private EditText et_chat_content;//输入内容
	private Button btn_send;//发送

	private String userId;//聊天对象的用户名
	/**
	 * Filled only by loadMessages; ChatAdapter reads this same list, so it must change only
	 * together with notifyDataSetChanged.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Both starters put "userId" in the extras bundle.
		Bundle bundle = getIntent().getExtras();
		// userId is used three ways: as the conversation key, as the recipient of sent messages,
		// and as the sender that ChatAdapter matches.
		userId = bundle.getString("userId");
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_chat_content = (EditText) findViewById(R.id.et_chat_content);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	public void initData() {
		// The customer service account gets a fixed title. Other users show the stored name, or
		// the id itself when no name is stored.
		if ("shopservice10000".equals(userId)) {
			tv_title.setText("客服");
		} else {
			// The profile screen that opens this chat stores the user's name as to_uname.
			SharedPreferences sp = getSharedPreferences(Constfinal.mysp_userinfo, MODE_PRIVATE);
			tv_title.setText(sp.getString(Constfinal.To_Uname, userId));
		}
		adapter = new ChatAdapter(this);
		lv_chat.setAdapter(adapter);
		loadMessages();
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.btn_send:
			// Only whitespace counts as empty, but the untrimmed text is what gets sent.
			String info = et_chat_content.getText().toString();
			if(info.trim().equals("")){
				Toast.makeText(getApplicationContext(), "请输入内容", 300).show();
			}else{
				EMMessage message = EMMessage.createTxtSendMessage(info, userId);
				EMClient.getInstance().chatManager().sendMessage(message);
				et_chat_content.setText("");
				loadMessages();
			}
			break;
		}
	}

	// 读取会话中的消息，显示到最新一条
	private void loadMessages() {
		// The list is cleared and refilled rather than appended to, so reloading after each send
		// does not duplicate earlier messages. When there is no conversation, the list stays
		// empty.
		messages.clear();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
		if (conversation != null) {
			messages.addAll(conversation.getAllMessages());
		}
		adapter.notifyDataSetChanged();
		// Selecting the last index scrolls to the newest message. The size check avoids
		// setSelection(-1) when the chat is empty.
		if (messages.size() > 0) {
			lv_chat.setSelection(messages.size() - 1);
		}
	}

	class ChatAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Shows month-day and hour:minute with no year. The formatter is kept per adapter and used
		 * only from getView.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

		public final class ViewHolder {
			LinearLayout ll_chat_row;
			TextView tv_chat_time,tv_chat_content;
		}

		public ChatAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_chat_message, null);
				holder = new ViewHolder();
				holder.ll_chat_row = (LinearLayout) convertView.findViewById(R.id.ll_chat_row);
				holder.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
				holder.tv_chat_content = (TextView) convertView.findViewById(R.id.tv_chat_content);
				convertView.setTag(holder);
			}
			// The tag is read on both paths, so a freshly inflated row and a recycled one are
			// filled the same way.
			holder = (ViewHolder) convertView.getTag();
			EMMessage message = messages.get(position);
			holder.tv_chat_time.setText(dateFormat.format(new Date(message.getMsgTime())));
			holder.tv_chat_content.setText(message.getText());
			// 自己发的消息靠右，对方的靠左
			if (userId.equals(message.getFrom())) {
				holder.ll_chat_row.setGravity(Gravity.LEFT);
			} else {
				holder.ll_chat_row.setGravity(Gravity.RIGHT);
			}
			return convertView;
		}
	}
}

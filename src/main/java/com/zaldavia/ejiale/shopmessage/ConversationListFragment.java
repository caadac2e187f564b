package com.zaldavia.ejiale.shopmessage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.zaldavia.ejiale.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 会话列表
 * Each row shows the other user's name and avatar, which ConversationListActivity stores in the
 * conversation's ext field as "name;picUrl;u_id", with the newest message and its time.
 */
public class ConversationListFragment extends EaseConversationListFragment {

	public final class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name,tv_message,tv_time;
	}

	@Override
	protected View getItemView(EMConversation conversation, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_list, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// ext: 昵称;头像;u_id. Without it the row falls back to the chat user name.
		String[] ext = conversation.getExtField().split(";");
		if (ext.length >= 2) {
			holder.tv_name.setText(ext[0]);
			ImageLoader.getInstance().displayImage(ext[1], holder.iv_avatar);
		} else {
			holder.tv_name.setText(conversation.getUserName());
			holder.iv_avatar.setImageDrawable(null);
		}
		// 最后一条消息
		EMMessage last = conversation.getLastMessage();
		if (last != null) {
			holder.tv_message.setText(last.getText());
			holder.tv_time.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
		} else {
			holder.tv_message.setText("");
			holder.tv_time.setText("");
		}
		return convertView;
	}
}

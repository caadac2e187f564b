/*
 * Loads the chat conversation list, asks the server for the display details of every conversation
 * partner, and only then attaches the list fragment to the screen. onCreate takes the
 * conversations from the fragment and joins their user names with commas. getUserInfos posts that
 * string from a worker thread and hands the outcome to messageHandler on the main thread as a
 * code. On success, the handler writes each matching conversation's ext field as "name;pic;id",
 * drops conversations with an empty name or ext field, and installs a click listener that opens
 * the partner's profile. The handler, the fragment and the shared conversations list connect the
 * two threads.
 */
package com.zaldavia.ejiale.shopmessage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.tiezi.TieziPersonalDetailActivity;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationListActivity extends BaseActivity {
	EaseConversationListFragment conversationList;
	List<EMConversation> conversations=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_conversationlist);
		
		String s="";
		conversationList=	new ConversationListFragment();
		conversationList.setArguments(getIntent().getExtras());
		// The same list object is edited later by the handler and passed back to the fragment, so
		// it is kept in a field.
		conversations=conversationList.getConversationList();
		for (EMConversation emConversation : conversations) {
			s+=emConversation.getUserName()+",";
		}
		// Strips the final separator, so names a and b give "a,b" rather than "a,b,". With no
		// conversations, s stays "".
		if(s.endsWith(",")){
			s=s.substring(0,s.length()-1);
		}
		this.getUserInfos(s);
	
}
	
	/****
	 * 返回用户一些信息
	 * @param u_tels
	 */
	private void getUserInfos(final String u_tels){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = ConnectWeb.sendPost("http://app.example/api/users/getUserInfos", new String[]{"u_tels"}, new String[]{u_tels});
				// A null or empty reply is treated as a network failure (code 0).
				if(result==null||"".equals(result)){
					Message message = Message.obtain();
					message.what = 0;
					messageHandler.sendMessage(message);
				}else{
					try {
						JSONObject jsonobject = new JSONObject(result);
						String resu=jsonobject.getString("res");
	        			String state=jsonobject.getString("state");
	        			
	        			// A reply the server marks as failed gives code 12, which shows the list
	        			// without user details.
	        			if("".equals(resu)||!"true".equals(state)){
	        				Message message = Message.obtain();
	    					message.what = 12;
	    					messageHandler.sendMessage(message);
	        			}else{
	        				// The raw reply text is passed on, and the handler parses it again to
	        				// read "res" as an array.
	        				Message message = Message.obtain();
	    					message.obj = result;
	    					message.what = 11;
	    					messageHandler.sendMessage(message);
	        			}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						messageHandler.sendMessage(message);
					}
					
				}
			}
		}).start();
	}
	
	
	/****
	 * 处理用户信息结果及网络异常信息
	 */
	private Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
		    super.handleMessage(msg);
		    switch (msg.what) {
		    
		    // Only a toast is shown here; the fragment is not added, so no list appears.
		    case 0:
		    	Toast.makeText(ConversationListActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
		    	break;
		    case 12:
		    	getSupportFragmentManager().beginTransaction().add(R.id.conversation_list, conversationList).commitAllowingStateLoss();
		    	break;
		    case 11:
		    	try {
					JSONObject jsonObject = new JSONObject(msg.obj+"");
					JSONArray jo=jsonObject.getJSONArray("res");
					for(int p=0;p<jo.length();p++){
						for (EMConversation emConversation : conversations) {
							// Server rows are matched to conversations by phone number against the
							// chat user name. The break stops at the first match.
							if(emConversation.getUserName().equals(jo.getJSONObject(p).getString("u_tel"))){
								// Fields are joined with ";", so "Ann;a.png;42" splits to index 2
								// = "42", the id read in the click listener.
								emConversation.setExtField(jo.getJSONObject(p).getString("u_name")+";"+jo.getJSONObject(p).getString("u_pic")+";"+jo.getJSONObject(p).getString("u_id"));
								break;
							}
						}
									
						// Runs once per server row with an identical listener, so only the last
						// one set stays on the fragment.
						conversationList.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
				 			 @Override
				 			    public void onListItemClicked(EMConversation conversation) {
								
								// An id of "0" means there is no profile page to open, so the
								// click does nothing.
								if("0".equals(conversation.getExtField().split(";")[2]+"")){
									//不做处理
									System.out.println("`````````````````````````"+conversation.getExtField().split(";"));
								}else{
								//点击会话，跳到个人详情页面
									Intent intent = new Intent(ConversationListActivity.this, TieziPersonalDetailActivity.class);
									intent.putExtra("u_id", conversation.getExtField().split(";")[2]);//u_id
									startActivity(intent);
								}   
				 			    
				 			 }

							
				 		 });
									
					}
					// After remove(i), the next element moves into slot i, so i-- makes the loop
					// check that slot again instead of skipping it.
					for (int i=0;i<conversations.size();i++) {
						if("".equals(conversations.get(i).getUserName())||"".equals(conversations.get(i).getExtField())){
							conversations.remove(i);
							i--;
						}
					}
					// The pruned list is handed back before the fragment is added, so the list
					// shows only conversations that have details.
					conversationList.setConversationList(conversations);
					getSupportFragmentManager().beginTransaction().add(R.id.conversation_list, conversationList).commitAllowingStateLoss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	break;
		    }
		}
		};
}

package com.zaldavia.ejiale.shopmessage;

import com.ac.heipa.mime.RuleAndHelpActivity;

/**
 * 帮助中心：通知页底部的入口，显示与“规则与帮助”相同的帮助说明
 */
public class Shop_HelpCenterActivity extends RuleAndHelpActivity {
}

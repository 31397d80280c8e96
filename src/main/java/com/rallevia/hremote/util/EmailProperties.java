package com.rallevia.hremote.util;

//存放邮件参数
public class EmailProperties {
	/**
	 * Defaults for every Email. The Email constructors override only TO and Email_Body.
	 */
	public String Email_Subject = "开心果意见反馈-Android";
	public String Email_Subject2 = "开心果遥控器反馈";
	public String Email_Header = "get user ideas.";
	public String Email_Body = "<a href=\"http://www.baidu.com\">This Is Email Body</a>";
	public String Email_Content = "text/plain";
	/** The SMTP server; the system properties hremote.mail.host and hremote.mail.port override it. */
	public String Email_Host = System.getProperty("hremote.mail.host", "mail.sender.example");
	public String Email_Port = System.getProperty("hremote.mail.port", "25");

	public String FROM = "feedback@sender.example"; // 发件人地址
	public String FROM_NAME = "mail_user"; // 用户
	public String PSWD = "YOUR_MAIL_PASSWORD"; // 密码
	public String TO = "support@receiver.example"; // 收件人
	public String CC = "cc@receiver.example"; // 抄送
	public String BCC = "bcc@receiver.example"; // 暗送

	public String MAIL_NAME = "产品反馈";
	public boolean validate = true;
}

/*
 * Sends one feedback mail over SMTP on its own thread, with settings taken from a fresh
 * EmailProperties whose body and, optionally, recipient come from the constructor. After
 * setsrcfile names an existing file, run sends a multipart message with a text part and that file
 * attached; otherwise it sends a text-only message. Both paths record the outcome in success,
 * which getSendState returns after waiting for the thread to end, so callers call start and then
 * getSendState.
 */
package com.rallevia.hremote.util;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Email extends Thread {
	private File srcfile = null;
	private EmailProperties emailProperties = new EmailProperties();
	/**
	 * Starts true and is overwritten by whichever send path runs; getSendState called before start
	 * therefore returns true.
	 */
	private boolean success = true;

	public Email(String EmailBody) {
		emailProperties.Email_Body = EmailBody;
		srcfile = null;
	}

	public Email(String TO, String EmailBody) {
		emailProperties.TO = TO;
		emailProperties.Email_Body = EmailBody;
		srcfile = null;
	}

	/**
	 * Reports only whether the file exists; the local success hides the field, so the send state
	 * is not touched.
	 */
	public boolean setsrcfile(File file2send) {
		boolean success = true;
		if (file2send.exists()) {
			srcfile = file2send;
			success = true;
		} else {
			srcfile = null;
			success = false;
		}
		return success;
	}

	/**
	 * Builds the SMTP session, addresses one TO and one CC recipient, and sends the body as text;
	 * any failure is caught and stored as success = false.
	 */
	private void doSendNormalMail() {
		Properties prop = new Properties();

		Authenticator auth = null;
		// An Authenticator is made only when validate is set, so the session can answer the
		// server's login with FROM_NAME and PSWD.
		if (emailProperties.validate) {
			auth = new MailAuthenticator(emailProperties.FROM_NAME,
					emailProperties.PSWD);
		}
		prop.put("mail.smtp.host", emailProperties.Email_Host);
		prop.put("mail.smtp.port", emailProperties.Email_Port);
		prop.put("mail.smtp.auth", emailProperties.validate);
		// Both timeouts are in milliseconds: 10 seconds each to connect and to wait for server
		// replies.
		prop.put("mail.smtp.connectiontimeout", "10000");
		prop.put("mail.smtp.timeout", "10000");
		// getDefaultInstance returns the process-wide default session, which is created from these
		// properties on its first call.
		Session session = Session.getDefaultInstance(prop, auth);
		session.setDebug(false);

		// 得到Message实例
		Message message = new MimeMessage(session);

		try {
			// 设置邮件的一些属性
			message.setSubject(emailProperties.Email_Subject);
			message.setHeader("Header", emailProperties.Email_Header);
			message.setSentDate(new Date());

			// 设置邮件发件人信息
			Address address = new InternetAddress(emailProperties.FROM,
					emailProperties.MAIL_NAME);
			message.setFrom(address);

			// 设置邮件收件人信息
			Address toAddress = new InternetAddress(emailProperties.TO);
			message.setRecipient(Message.RecipientType.TO, toAddress);

			// 设置邮件抄送信息
			Address toAddress2 = new InternetAddress(emailProperties.CC);
			message.setRecipient(Message.RecipientType.CC, toAddress2);

			message.setContent("Content", emailProperties.Email_Content);
			message.setText(emailProperties.Email_Body);
			message.saveChanges();

			// Transport.send opens the connection, sends and closes; an error here is caught below
			// and marks the send as failed.
			Transport.send(message);

			success = true;
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
	}

	/**
	 * Same session and header setup as doSendNormalMail, but the content is a multipart holding
	 * the text part first and the file after it.
	 */
	private void doSendAdjunctMail(File attachment) {
		Properties prop = new Properties();

		Authenticator auth = null;
		if (emailProperties.validate) {
			auth = new MailAuthenticator(emailProperties.FROM_NAME,
					emailProperties.PSWD);
		}
		prop.put("mail.smtp.host", emailProperties.Email_Host);
		prop.put("mail.smtp.port", emailProperties.Email_Port);
		prop.put("mail.smtp.auth", emailProperties.validate);
		prop.put("mail.smtp.connectiontimeout", "10000");
		prop.put("mail.smtp.timeout", "10000");
		Session session = Session.getDefaultInstance(prop, auth);
		session.setDebug(false);

		// 得到Message实例
		MimeMessage message = new MimeMessage(session);

		try {
			// 设置邮件的一些属性
			message.setSubject(emailProperties.Email_Subject);
			message.setHeader("Header", emailProperties.Email_Header);
			message.setSentDate(new Date());

			// 设置邮件发件人信息
			Address address = new InternetAddress(emailProperties.FROM,
					emailProperties.MAIL_NAME);
			message.setFrom(address);

			// 设置邮件收件人信息
			Address toAddress = new InternetAddress(emailProperties.TO);
			message.setRecipient(Message.RecipientType.TO, toAddress);

			// 设置邮件抄送信息
			Address toAddress2 = new InternetAddress(emailProperties.CC);
			message.setRecipient(Message.RecipientType.CC, toAddress2);

			MimeBodyPart attachmentBodyPart = new MimeBodyPart();

			FileDataSource fds = new FileDataSource(attachment);

			// A failure while attaching is only logged; sending goes on with whatever the part
			// holds.
			try {
				attachmentBodyPart.setDataHandler(new DataHandler(fds));
				// The attachment's name in the mail is the file's own name, taken from the
				// FileDataSource.
				attachmentBodyPart.setFileName(fds.getName());
			} catch (MessagingException e) {
				e.printStackTrace();
			}

			// 创建邮件的文本内容部分
			BodyPart textBodyPart = new MimeBodyPart();
			// 设置邮件文本内容
			textBodyPart.setText(emailProperties.Email_Body);

			MimeMultipart allMultipart = new MimeMultipart();
			// If building the multipart fails, the error is logged and Transport.send below still
			// runs on the message as it stands.
			try {
				allMultipart.addBodyPart(textBodyPart);
				allMultipart.addBodyPart(attachmentBodyPart);

				message.setContent(allMultipart);
				message.saveChanges();
			} catch (MessagingException e) {
				e.printStackTrace();
			}

			Transport.send(message);

			success = true;
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
	}

	/**
	 * Blocks the caller until run has finished, then returns its result; an interrupted wait
	 * counts as a failed send.
	 */
	public boolean getSendState() {
		if (this.isAlive()) {
			try {
				join(); //阻塞
			} catch (InterruptedException e) {
				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}

	/**
	 * Supplies the same user name and password every time the mail session asks for credentials.
	 */
	class MailAuthenticator extends javax.mail.Authenticator {
		private String username;
		private String password;

		public MailAuthenticator(String userName, String password) {
			super();
			this.username = userName;
			this.password = password;
		}

		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}
	}

	/**
	 * The file set by setsrcfile decides the path: with one the attachment mail is sent, without
	 * one the plain mail.
	 */
	@Override
	public void run() {
		if (srcfile != null)
			doSendAdjunctMail(srcfile);
		else
			doSendNormalMail();
	}
}
